/*
 * Wraps GoogleApiAvailability checks and a package lookup that decide whether Play services and
 * Google sign-in can be used. isPlayServicesAvailable treats only status 0
 * (ConnectionResult.SUCCESS) as available. canSignInWithGoogle also requires the sign-in activity
 * to resolve and CommonUtils.isGoogleAvailable to agree. showErrorIfNeeded reads the current
 * status and shows the library's error dialog only for errors the user can resolve.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayServicesHelper {
    private static final String TAG = "GooglePlayServicesHelper";
    private static final String SIGN_IN_ACTIVITY = "com.google.android.gms.signin.activity.SignInActivity";

    public static int getPlayServicesStatus(Context context) {
        GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
        return gapi.isGooglePlayServicesAvailable(context);
    }

    /**
     * Builds an explicit intent for the sign-in activity class and asks the PackageManager to
     * resolve it with MATCH_ALL; a null result makes the check false.
     */
    public static boolean isSignInActivityAvailable(Context context) {
        Intent serviceIntent = new Intent();
        serviceIntent.setClassName("com.google.android.gms", SIGN_IN_ACTIVITY);
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(serviceIntent, PackageManager.MATCH_ALL);
        return resolveInfo != null;
    }

    public static boolean canSignInWithGoogle(Context context) {
        // Short-circuits: the package lookup runs first, and CommonUtils.isGoogleAvailable is
        // consulted only when it succeeds.
        return isSignInActivityAvailable(context) && CommonUtils.isGoogleAvailable();
    }

    public static boolean isPlayServicesAvailable(Context context) {
        int status = getPlayServicesStatus(context);
        return status == 0;
    }

    public static boolean isResolvableError(int errorCode) {
        GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
        return gapi.isUserResolvableError(errorCode);
    }

    public static void showErrorIfNeeded(Activity activity, int requestCode) {
        GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
        int status = gapi.isGooglePlayServicesAvailable(activity);
        if (gapi.isUserResolvableError(status)) {
            showErrorDialog(status, activity, requestCode);
        }
    }

    /**
     * The requestCode goes to the dialog so the activity can match the result of the resolution
     * flow in onActivityResult.
     */
    public static void showErrorDialog(int errorCode, Activity activity, int requestCode) {
        GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
        Dialog errorDiaglog = gapi.getErrorDialog(activity, errorCode, requestCode);
        errorDiaglog.show();
    }
}
