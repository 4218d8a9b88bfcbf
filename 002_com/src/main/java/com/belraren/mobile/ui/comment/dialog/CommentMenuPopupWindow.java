/*
 * Shows a comment action menu from popup_comment_menu just above an anchor view. Each setter wires
 * a click listener to one menu entry and returns this, so calls can be chained. The copy and reply
 * setters only attach a listener, while the other setters also make their entry visible, so any
 * entry that is never set keeps the visibility given in the layout. showAnchored measures the menu
 * and positions it relative to the anchor.
 */
package com.belraren.mobile.ui.comment.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belraren.shortvideo.R;

import app.util.DensityUtils;

public class CommentMenuPopupWindow extends PopupWindow {

    private View contentView;
    private int verticalOffset;

    public CommentMenuPopupWindow(Context context) {
        super(context);
        contentView = View.inflate(context, R.layout.popup_comment_menu, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clipping is disabled, so the popup may extend past the screen edges.
        setClippingEnabled(false);
        // A focusable popup takes input focus, so the back key dismisses it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The 12dp overlap is converted to pixels once, for this context's density.
        verticalOffset = DensityUtils.dp2px(12.0F, context);
    }

    public CommentMenuPopupWindow setCopyListener(OnClickListener listener) {
        contentView.findViewById(R.id.copy_comment).setOnClickListener(listener);
        return this;
    }

    public CommentMenuPopupWindow setDeleteListener(OnClickListener listener) {
        contentView.findViewById(R.id.del_comment).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.del_comment).setOnClickListener(listener);
        return this;
    }

    public CommentMenuPopupWindow setGodListener(OnClickListener listener) {
        contentView.findViewById(R.id.god_comment).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.god_comment).setOnClickListener(listener);
        return this;
    }

    public CommentMenuPopupWindow setHideListener(OnClickListener listener) {
        contentView.findViewById(R.id.hide_comment).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.hide_comment).setOnClickListener(listener);
        return this;
    }

    public CommentMenuPopupWindow setReplyListener(OnClickListener listener) {
        contentView.findViewById(R.id.reply_comment).setOnClickListener(listener);
        return this;
    }

    public CommentMenuPopupWindow setReportListener(OnClickListener listener) {
        contentView.findViewById(R.id.report_comment).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.report_comment).setOnClickListener(listener);
        return this;
    }

    public CommentMenuPopupWindow setRevealListener(OnClickListener listener) {
        contentView.findViewById(R.id.reveal_comment).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.reveal_comment).setOnClickListener(listener);
        return this;
    }

    public CommentMenuPopupWindow setShareListener(OnClickListener listener) {
        contentView.findViewById(R.id.share_comment).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.share_comment).setOnClickListener(listener);
        return this;
    }

    public void showAnchored(View anchor) {
        // A null anchor shows nothing.
        if (anchor == null) {
            return;
        }
        // The popup is not laid out yet, so it is measured with UNSPECIFIED specs to get its
        // natural size.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int anchorWidth = anchor.getMeasuredWidth();
        int anchorHeight = anchor.getMeasuredHeight();
        // Centers the popup over the anchor: an anchor 300 px wide and a popup 200 px wide give x
        // = 50.
        int x = (anchorWidth - width) / 2;
        // showAsDropDown places the popup below the anchor's bottom, so moving it up by height
        // plus anchorHeight puts it above the anchor, and verticalOffset brings it back down.
        // Example: height 100, anchorHeight 60 and offset 36 give y = -124, so its bottom sits 36
        // px into the anchor.
        int y = -(height + anchorHeight) + verticalOffset;
        showAsDropDown(anchor, x, y);
    }
}
