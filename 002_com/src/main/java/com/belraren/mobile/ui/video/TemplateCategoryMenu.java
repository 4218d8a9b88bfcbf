/*
 * Keeps the expanded state in menuView's own visibility rather than in a field, so isExpanded and
 * setExpanded always agree with what is on screen; the adapter's selection callback folds the menu
 * before passing the choice on.
 */
package com.belraren.mobile.ui.video;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.ui.tour.item.TourSelection;

import java.util.List;

/**
 * Drop-down of template categories shown in menuView through a TemplateCategoryAdapter. It is
 * expanded while menuView is visible; picking a category folds it and notifies the listener.
 */
public class TemplateCategoryMenu {
    private final View menuView;
    private final TemplateCategoryAdapter adapter;

    public TemplateCategoryMenu(View menuView, TemplateCategoryAdapter.OnCategorySelectedListener listener) {
        this.menuView = menuView;
        // Folding first means the listener already sees isExpanded return false; with a null
        // listener a pick only folds the menu.
        this.adapter = new TemplateCategoryAdapter(categoryInfo -> {
            setExpanded(false);
            if (listener != null) {
                listener.onCategorySelected(categoryInfo);
            }
        });
        // Any other kind of view gets no adapter attached, so setCategories fills nothing that is
        // shown.
        if (menuView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) menuView;
            recyclerView.setLayoutManager(new LinearLayoutManager(menuView.getContext()));
            recyclerView.setAdapter(adapter);
        }
    }

    public void setCategories(List<TourSelection> categories) {
        adapter.setCategories(categories);
    }

    public boolean isExpanded() {
        return menuView != null && menuView.getVisibility() == View.VISIBLE;
    }

    /**
     * GONE rather than INVISIBLE, so the folded menu takes no layout space.
     */
    public void setExpanded(boolean expanded) {
        if (menuView != null) {
            menuView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }
}
