/*
 * ShareCallback handed to ShareHelper for type 6 shares; it stores the click listener it was built
 * from and takes no action on success, failure or cancel.
 */
package com.belraren.mobile.ui.record.sharevideo;

import android.view.View;

import com.belraren.mobile.ui.share.ShareCallback;

class ShareListenerAdapter implements ShareCallback {

    final View.OnClickListener clickListener;

    ShareListenerAdapter(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onCancel() {

    }
}
