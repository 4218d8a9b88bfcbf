/*
 * onShown follows every show; onDismissed follows only dismissals that pass the activity check.
 */
package com.belraren.mobile.widgets.dialog;

/**
 * ProgressDialog的回调监听。
 */
public interface ProgressCallback {
	void onDismissed();

	void onShown();
}
