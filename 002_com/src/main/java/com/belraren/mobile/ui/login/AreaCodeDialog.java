/*
 * Shows a bottom-anchored dialog that lists every entry of CountryCode.ALL_COUNTRIES in a vertical
 * RecyclerView and reports the tapped entry to a listener. The constructor inflates the content,
 * wires the close button and attaches the adapter, then resizes the window to full width and a
 * fixed height at the bottom of the screen. Each row's click first dismisses the dialog and then
 * passes the entry at the row's adapter position to the listener. When the listener is null, rows
 * get no click handler at all.
 */
package com.belraren.mobile.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.shortvideo.R;

public class AreaCodeDialog extends Dialog {

    LayoutInflater inflater;
    OnAreaCodeSelectListener listener;

    public AreaCodeDialog(@NonNull Context context, OnAreaCodeSelectListener listener) {
        super(context, R.style.DialogStyle_Bottom);
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        setContentView(R.layout.dialog_login_area);
        findViewById(R.id.dlg_close).setOnClickListener(v -> dismiss());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(new AreaCodeAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Converts 280 dp to pixels using the screen density; for example, a density of 3.0 gives
        // 840 px, and the cast drops any fraction.
        params.height = (int) (280 * context.getResources().getDisplayMetrics().density);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

    }

    class AreaCodeViewHolder extends RecyclerView.ViewHolder {
        TextView phoneAreaText;

        public AreaCodeViewHolder(View itemView) {
            super(itemView);
            phoneAreaText = itemView.findViewById(R.id.phone_area);

            // With a null listener the rows stay unclickable, so tapping them neither dismisses
            // the dialog nor selects anything.
            if (listener != null) {
                itemView.setOnClickListener(v -> {
                    AreaCodeDialog.this.dismiss();
                    // The adapter position is used directly as an index into ALL_COUNTRIES, which
                    // holds because the adapter binds row N to element N of that same array.
                    listener.onAreaCodeSelected(CountryCode.ALL_COUNTRIES[getAdapterPosition()]);
                });
            }
        }
    }

    class AreaCodeAdapter extends RecyclerView.Adapter<AreaCodeViewHolder> {

        @Override
        public void onBindViewHolder(AreaCodeViewHolder holder, int position) {
            CountryCode item = CountryCode.ALL_COUNTRIES[position];
            // Country code and dial code are joined with a plus sign, so values "AB" and "12"
            // display as "AB+12".
            holder.phoneAreaText.setText(item.getCountryCode() + "+" + item.getDialCode());
        }

        @Override
        public int getItemCount() {
            return CountryCode.ALL_COUNTRIES.length;
        }

        @Override
        public AreaCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AreaCodeViewHolder(inflater.inflate(R.layout.item_phone_area, parent, false));
        }
    }

    public interface OnAreaCodeSelectListener {
        void onAreaCodeSelected(CountryCode item);
    }

}
