/*
 * Bridges the category picker dialog back to a ClubInformationView: a confirmed selection is
 * written into the view's selectedCategories and then redrawn, and an empty-state click asks the
 * view to fetch the category list again.
 */
package com.belraren.mobile.ui.club.create.fragment;

import com.belraren.mobile.model.club.ClubCategoryInfo;
import com.belraren.mobile.ui.club.create.dialog.CategoryPickerDialog;

import java.util.List;

class ClubCategoryListenerAdapter implements CategoryPickerDialog.Listener {

    final ClubInformationView clubInformationView;

    ClubCategoryListenerAdapter(ClubInformationView clubInformationView) {
        this.clubInformationView = clubInformationView;
    }

    @Override
    public void onConfirm(List<ClubCategoryInfo.CategoryItem> selectedItems) {
        clubInformationView.selectedCategories = selectedItems;
        clubInformationView.updateCategories();
    }

    @Override
    public void onEmptyClick() {
        clubInformationView.getClubCategoryList();
    }
}
