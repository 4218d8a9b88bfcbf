/*
 * Callback that receives a tapped view; the wheel layouts implement it.
 */
package com.belraren.mobile.ui.rocket.wheel;

import android.view.View;

public interface WheelClickListener {

    void onViewClick(View v);
}
