/*
 * Asks the user, through a two-button MessageDialog, whether they will share fine and coarse
 * location. It then either starts the system permission request or opens the app's settings page.
 * showIfNeeded is the only entry point: it builds the dialog lazily and checks
 * LocationPromptState, so the prompt does not appear again once it has been shown. Each answer, a
 * cancel included, is logged as a location_request_video analytics event.
 */
package com.belraren.mobile.ui.video;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.shortvideo.R;

import app.config.StorageConfig;
import app.util.AppAnalytics;
import app.util.NavigationUtils;

/**
 * Shows ActivityCompat dialog asking for location permission, at most once across launches because of
 * LocationPromptState.
 */
class LocationPermissionHelper {

    private static final int REQUEST_CODE = 9055;

    private String locationPermissions[] = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private MessageDialog dialog;

    private MessageDialog createDialog(final Activity activity) {
        dialog = new MessageDialog(activity);
        dialog.setMessage(
                StorageConfig.getInstance().getContext().getString(
                        R.string.prompt_user_to_get_location));
        dialog.setCancelAndConfirm(
                activity.getString(R.string.would_not_like_to_provide_location_permission),
                v -> {
                    // Declining only closes the dialog and logs "0"; the show listener has already
                    // recorded the prompt as shown.
                    dismissDialog();
                    trackChoice(false);
                },
                activity.getString(R.string.would_like_to_provide_location_permission),
                v -> {
                    // The request starts before the dialog is dismissed, with this activity as the
                    // host that receives the permission result.
                    requestPermissions(activity);
                    dismissDialog();
                    trackChoice(true);
                }
        );
        // Showing the dialog marks the prompt as shown for good, so later showIfNeeded calls
        // return early even after ActivityCompat decline.
        dialog.setOnShowListener(dialog -> LocationPromptState.getInstance().markPromptShown());
        // Covers a cancel without either button, so that path is also logged as a decline.
        dialog.setOnCancelListener(dialog -> trackChoice(false));
        return dialog;
    }

    private boolean hasPermissions(final Activity activity) {
        // Both permissions must be granted for this to return true; holding only coarse location
        // still lets the prompt show.
        return ContextCompat.checkSelfPermission(activity, locationPermissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, locationPermissions[1]) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(final Activity activity) {
        // When neither permission needs a rationale, the system dialog is requested directly. Once
        // either one does, the user is sent to the app details settings page instead.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, locationPermissions[0])
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, locationPermissions[1])) {
            ActivityCompat.requestPermissions(activity, locationPermissions, REQUEST_CODE);
        } else {
            NavigationUtils.openAppDetailSettings(activity);
        }
    }

    /**
     * Does nothing for ActivityCompat null, finishing or destroyed activity, when the prompt was already shown,
     * or when permission is already held. The dialog is built once and stays tied to the first
     * activity passed in.
     */
    void showIfNeeded(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        if (LocationPromptState.getInstance().isPromptShown()) {
            return;
        }
        if (hasPermissions(activity)) {
            return;
        }
        if (dialog == null) {
            dialog = createDialog(activity);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void trackChoice(final boolean choice) {
        final Bundle params = new Bundle();
        // The type parameter is "1" for the accepting button and "0" for declining or cancelling.
        params.putString("type", choice ? "1" : "0");
        AppAnalytics.logEvent("location_request_video", params);
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
