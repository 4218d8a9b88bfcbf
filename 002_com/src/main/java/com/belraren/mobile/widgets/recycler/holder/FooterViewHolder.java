/*
 * Holds the list footer and redraws it for one of five states: loading indicator with text, end
 * message, error message, no-data message, or hidden. setState picks the state, and each show
 * method rewrites the same views' visibility, layout params, text, size and color, so the last
 * call wins. The error and no-data paths share footerHeightDp, which sets their top margin.
 */
package com.belraren.mobile.widgets.recycler.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.widgets.recycler.adapter.BaseRecyclerAdapter;
import com.belraren.shortvideo.R;

public class FooterViewHolder extends AdapterViewHolder {

    /**
     * State codes read by setState. Any value not matched there, STATE_HIDE included, hides the
     * footer.
     */
    public static final int STATE_THE_END = 1;
    public static final int STATE_NULL_DATA = 2;
    public static final int STATE_LOADING = 0;
    public static final int STATE_ERROR = 3;
    public static final int STATE_HIDE = 4;

    View loadingView;

    TextView footerText;
    View footerView;

    /**
     * Top margin in dp for the error and no-data states. A non-negative height argument replaces
     * it, and later calls with -1 reuse the last value.
     */
    private int footerHeightDp = 220;

    public FooterViewHolder(final View view,
                            final BaseRecyclerAdapter listener) {
        super(view, listener);
        footerView = view;
        // Starts hidden, so nothing shows until a state is set.
        footerView.setVisibility(View.GONE);
        loadingView = view.findViewById(R.id.loading);
        footerText = (TextView) view.findViewById(R.id.loading_more_txt);
    }

    public static FooterViewHolder create(ViewGroup parent,
                                          BaseRecyclerAdapter listener) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_loading_more, parent, false);
        return new FooterViewHolder(view, listener);
    }

    public void hide() {
        // The cast needs RecyclerView.LayoutParams, which inflating against a RecyclerView parent
        // gives.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) footerView
                .getLayoutParams();
        // Zero height as well as GONE collapses the footer's space; the top margin is left as it
        // is.
        params.height = 0;
        params.bottomMargin = 0;
        footerView.setLayoutParams(params);
        footerView.setVisibility(View.GONE);
        itemView.setClickable(false);
    }

    public void showError() {
        showErrorText(null);
    }

    public void showLoading() {
        footerView.setVisibility(View.VISIBLE);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) footerView
                .getLayoutParams();
        // Margins are reset so a top margin left by the error or no-data state does not push the
        // loading row down.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.bottomMargin = 0;
        params.topMargin = 0;
        footerView.setLayoutParams(params);

        loadingView.setVisibility(View.VISIBLE);
        footerText.setTextSize(12);
        footerText.setTextColor(Color.parseColor("#a0ffffff"));
        footerText.setText(R.string.footer_loading);
        itemView.setClickable(false);
    }

    public void showNullData() {
        showNullDataMessage(null, -1);
    }

    /**
     * An empty string hides the footer, and null falls back to the footer_error string. A negative
     * height keeps the stored footerHeightDp.
     */
    public void showErrorMessage(String message, int height) {
        // 如果是空字符串,直接隐藏
        if ("".equals(message)) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) footerView
                    .getLayoutParams();
            params.height = 0;
            params.bottomMargin = 0;
            footerView.setLayoutParams(params);
            footerView.setVisibility(View.GONE);
            return;
        }

        if (height >= 0) {
            footerHeightDp = height;
        }

        footerView.setVisibility(View.VISIBLE);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) footerView
                .getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Converts dp to px: 220 dp at density 2.0 gives a 440 px margin, truncated by the int
        // cast.
        params.topMargin = (int) (footerHeightDp * itemView.getResources().getDisplayMetrics().density);
        footerView.setLayoutParams(params);

        loadingView.setVisibility(View.GONE);
        footerText.setTextSize(14);
        footerText.setTextColor(Color.parseColor("#909090"));
        footerText.setText(message == null ? itemView.getResources().getString(R.string.footer_error) : message);
        // Only this path sets the footer clickable; hide, showLoading, showTheEndMessage and the
        // no-data path all clear it.
        itemView.setClickable(true);
    }

    /**
     * Same flow as showErrorMessage, but it falls back to the footer_null_data string and the
     * footer stays unclickable.
     */
    public void showNullDataMessage(String message, int height) {
        // 如果是空字符串,直接隐藏
        if ("".equals(message)) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) footerView
                    .getLayoutParams();
            params.height = 0;
            params.bottomMargin = 0;
            footerView.setLayoutParams(params);
            footerView.setVisibility(View.GONE);
            return;
        }

        if (height >= 0) {
            footerHeightDp = height;
        }

        footerView.setVisibility(View.VISIBLE);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) footerView
                .getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.topMargin = (int) (footerHeightDp * itemView.getResources().getDisplayMetrics().density);
        footerView.setLayoutParams(params);

        loadingView.setVisibility(View.GONE);
        footerText.setTextSize(14);
        footerText.setTextColor(Color.parseColor("#909090"));
        footerText
                .setText(message == null ? itemView.getResources().getString(R.string.footer_null_data) : message);
        itemView.setClickable(false);
    }

    public void setState(int state) {
        // With no adapter attached, the call is ignored. For example, setState(STATE_NULL_DATA)
        // runs showNullDataMessage(null, -1), which shows footer_null_data at the stored
        // footerHeightDp.
        if (getListener() != null) {
            if (state == STATE_THE_END) {
                // An empty message makes showTheEndMessage use the footer_no_more string.
                showTheEndMessage("");
            } else if (state == STATE_NULL_DATA) {
                showNullData();
            } else if (state == STATE_LOADING) {
                showLoading();
            } else if (state == STATE_ERROR) {
                showError();
            } else {
                hide();
            }
        }
    }

    public void showErrorWithHeight(int height) {
        showErrorMessage(null, height);
    }

    public void showNullDataWithHeight(int height) {
        showNullDataMessage(null, height);
    }

    public void showNullDataText(String text) {
        showNullDataMessage(text, -1);
    }

    public void showTheEndMessage(String message) {
        final String theEndStr = itemView.getResources().getString(R.string.footer_no_more);
        // Unlike the error and no-data paths, an empty or null message here falls back to the
        // default text instead of hiding the footer.
        if (TextUtils.isEmpty(message)) {
            message = theEndStr;
        }

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) footerView
                .getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.bottomMargin = 0;
        params.topMargin = 0;
        footerView.setLayoutParams(params);
        footerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        footerText.setTextSize(14);
        footerText.setTextColor(Color.parseColor("#909090"));
        footerText.setText(message);
        itemView.setClickable(false);
    }

    public void showErrorText(String text) {
        showErrorMessage(text, -1);
    }


}
