/*
 * Checks, requests and explains Android runtime permissions, and grants URI access to other apps.
 * The checks use the context held by StorageConfig, while the request helpers need a live Activity
 * or Fragment and show a rationale dialog before asking the system, the Fragment version only when
 * the system says one should be shown. handlePermissionResult takes the arrays of a permission
 * result and either runs a caller's settings action or shows a notice dialog. The permission
 * groups and request codes are shared constants for callers, and isNotificationAllowed reads
 * notification state through reflection on AppOpsManager.
 */
package app.log;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.belraren.shortvideo.R;
import app.config.StorageConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class PermissionUtils {
    private static String TAG = "PermissionUtils";

    public static final int REQUEST_CODE_1 = 0x01;
    public static final int REQUEST_CODE_2 = 0x02;
    public static final int REQUEST_CODE_3 = 0x03;
    public static final int REQUEST_CODE_4 = 0x04;
    public static final int REQUEST_CODE_5 = 0x05;

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    public static final String[] CAMERA_AUDIO_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    public static final String[] LOCATION_STORAGE_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] CONTACTS_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS
    };

    public static final String[] ACCOUNTS_PERMISSIONS = {
            Manifest.permission.GET_ACCOUNTS
    };


    public static boolean hasPermission(String permission) {
        Context context = StorageConfig.getInstance().getContext();
        return androidx.core.content.ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 授予所有可处理裁剪的应用读写该 uri 的权限
     */
    public static void grantCropUriPermission(Context context, Uri cropTmpPath) {
        // The intent only finds apps that answer the crop action; it is never started here.
        Intent setIntent = new Intent("com.android.camera.action.CROP");
        PackageManager pm = context.getPackageManager();
        // With no handler installed nothing is granted.
        if (setIntent.resolveActivity(pm) != null) {
            List<ResolveInfo> list = context.getPackageManager().
                    queryIntentActivities(setIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : list) {
                String packageName = resolveInfo.activityInfo.packageName;
                // Every matching package gets both read and write access to the URI.
                context.grantUriPermission(packageName, cropTmpPath,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    /**
     * An empty array returns true; the loop stops at the first permission not granted.
     */
    public static boolean hasPermissions(String[] permissions) {
        boolean hasPermissions = true;
        for (String permission : permissions) {
            Context context = StorageConfig.getInstance().getContext();
            int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(context,
                    permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
                break;
            }
        }
        return hasPermissions;
    }

    public static void showPermissionDialog(Context ctx, final Runnable dismissAction) {
        // The dialog cannot be cancelled, so it closes only through its button; the null click
        // listener still dismisses it, which then runs dismissAction.
        new AlertDialog.Builder(ctx)
                .setMessage(R.string.need_permission)
                .setPositiveButton(R.string.i_know, null)
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (dismissAction != null) {
                            dismissAction.run();
                        }
                    }
                })
                .show();
    }

    public static boolean handlePermissionResult(Activity activity, String[] permissions, int[] grantResults, Runnable settingsAction) {
        return handlePermissionResult(activity, permissions, grantResults, settingsAction, true);
    }

    /**
     * Walks grantResults alongside permissions, which must be at least as long, and reacts only to
     * the first denial. An empty grantResults, as delivered when a request is interrupted, counts
     * as granted and returns true.
     */
    public static boolean handlePermissionResult(Activity activity, String[] permissions, int[] grantResults, Runnable settingsAction, boolean finishActivity) {
        boolean denied = false;
        for (int i = 0, n = grantResults.length; i < n; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                denied = true;
                // A true rationale answer means the user refused but can still be asked, so
                // settingsAction runs at once; false after a denial means the system no longer
                // prompts.
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permissions[i]);
                if (shouldShow) {
                    if (settingsAction != null) {
                        settingsAction.run();
                    }
                } else {
                    // Permission denied with checking "Do not ask again"
                    if (finishActivity) {
                        // The notice dialog runs settingsAction only once it is dismissed; with
                        // finishActivity false nothing is shown or run in this case.
                        showPermissionDialog(activity, settingsAction);
                    }
                }
                break;
            }
        }
        return !denied;
    }

    public static boolean shouldShowRationale(
            Activity activity, String[] permissions) {
        boolean shouldShow = false;
        // Returns true as soon as any permission wants a rationale; each answer checked is logged
        // at debug level.
        for (int i = 0; i < permissions.length; ++i) {
            boolean ret = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            Log.d(TAG, "shouldShowRequestPermissionRationale : " + ret);
            if (ret) {
                shouldShow = true;
                break;
            }
        }
        return shouldShow;
    }

    /**
     * reason is a string resource id; onConfirm must not be null, since it runs without a check
     * when the button is pressed.
     */
    public static void showPermissionRationale(Activity activity, int reason, final Runnable onConfirm) {
        new AlertDialog.Builder(activity)
                .setMessage(reason)
                .setCancelable(false)
                .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onConfirm.run();
                    }
                })
                .show();
    }

    /**
     * fragment.getActivity() must be non-null, so the fragment has to be attached; nothing happens
     * when every permission is already granted.
     */
    public static void requestPermissions(final Fragment fragment, final String[] permissions, final int requestCode, int reason) {
        if (!hasPermissions(permissions)) {
            boolean shouldShowRationale = shouldShowRationale(fragment.getActivity(), permissions);
            // With no rationale wanted, as on a first request or after a permanent denial, the
            // system request is made directly.
            if (shouldShowRationale) {
                showPermissionRationale(fragment.getActivity(), reason, new Runnable() {
                    @Override
                    public void run() {
                        fragment.requestPermissions(permissions, requestCode);
                    }
                });
            } else {
                fragment.requestPermissions(permissions, requestCode);
            }
        }
    }

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode, int reason) {
        // Unlike the Fragment variant, this always shows the rationale dialog first, and the
        // system request starts only after its button is pressed.
        if (!hasPermissions(permissions)) {
            showPermissionRationale(activity, reason, new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            });
        }
    }

    /**
     * 授予所有可处理拍照的应用读写该 uri 的权限
     */
    public static void grantCameraUriPermission(Context context, Uri cameraTmpPath) {
        // Same grant pattern as for cropping, applied to every app that handles image capture, so
        // such an app can write the photo into the URI.
        Intent setIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager pm = context.getPackageManager();
        if (setIntent.resolveActivity(pm) != null) {
            List<ResolveInfo> list = context.getPackageManager().
                    queryIntentActivities(setIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : list) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, cameraTmpPath,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    public static boolean isNotificationAllowed(Context context) {
        boolean allow = false;
        try {
            Context ctx = context.getApplicationContext();
            AppOpsManager appOpsManager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
            int appInfoUid = ctx.getApplicationInfo().uid;
            String packageName = ctx.getPackageName();
            // checkOpNoThrow and OP_POST_NOTIFICATION are hidden members of AppOpsManager, so they
            // are reached by reflection.
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field field = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // For a static field the object passed to get is ignored.
            int value = (int) field.get(Integer.class);
            // Mode 0 is AppOpsManager.MODE_ALLOWED; any other mode leaves allow false.
            if ((int) checkOpNoThrowMethod.invoke(appOpsManager, value, appInfoUid, packageName) == 0) {
                allow = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return allow;
    }
}
