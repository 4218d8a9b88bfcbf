/*
 * Bottom-anchored dialog that lists categories in a three-column grid through a CategoryAdapter.
 * It shows a description view when there are categories and an empty-state view when there are
 * none. Confirm passes the adapter's selection list to the listener and then dismisses, while
 * cancel only dismisses. Tapping the empty view calls onEmptyClick and leaves the dialog open.
 */
package com.belraren.mobile.ui.club.create.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.club.ClubCategoryInfo;
import com.belraren.shortvideo.R;

import java.util.List;

public class CategoryPickerDialog extends Dialog {
    private View descriptionView;
    private CategoryAdapter adapter;
    private View emptyView;
    private Listener listener;

    public interface Listener {

        void onConfirm(List<ClubCategoryInfo.CategoryItem> selectedItems);

        void onEmptyClick();
    }

    public CategoryPickerDialog(Context context, List<ClubCategoryInfo.CategoryItem> categoryItems,
            List<ClubCategoryInfo.CategoryItem> selectedItems, Listener listener) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_club_catrgory);
        this.listener = listener;
        findViewById(R.id.iv_cancel).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.iv_confirm).setOnClickListener(v -> {
            // The listener receives the adapter's live selection list, not a snapshot.
            if (this.listener != null && adapter != null) {
                this.listener.onConfirm(adapter.getSelectedItems());
            }
            // Dismisses whether or not a listener is set.
            dismiss();
        });
        descriptionView = findViewById(R.id.tv_description);
        emptyView = findViewById(R.id.empty_text);
        if (emptyView != null) {
            emptyView.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.onEmptyClick();
                }
            });
        }
        RecyclerView recyclerView = findViewById(R.id.rv_category);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter must exist before setCategories runs, or that method's null check would skip
        // loading the items.
        adapter = new CategoryAdapter();
        setCategories(categoryItems);
        // Preselected items absent from categoryItems stay selected, count toward the two-item
        // limit and are returned on confirm.
        adapter.setSelectedItems(selectedItems);
        recyclerView.setAdapter(adapter);
        buildWindow();
    }

    private void buildWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * Can be called again after construction to replace the grid contents; null counts as an empty
     * list.
     */
    public void setCategories(List<ClubCategoryInfo.CategoryItem> categories) {
        int categorySize = categories != null ? categories.size() : 0;
        updateEmptyState(categorySize);
        if (adapter != null) {
            adapter.setItems(categories);
        }
    }

    /**
     * For example, a size of 0 hides the description and shows the empty view, and a size of 3
     * does the reverse.
     */
    private void updateEmptyState(int listSize) {
        if (descriptionView != null) {
            descriptionView.setVisibility(listSize <= 0 ? View.GONE : View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(listSize <= 0 ? View.VISIBLE : View.GONE);
        }
    }
}
