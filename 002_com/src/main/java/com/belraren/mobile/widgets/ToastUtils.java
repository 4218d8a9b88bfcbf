/*
 * Shows toasts centered on screen, either in the platform's standard look (showToast) or in the
 * app's toast_layout (showCustomToast); every other method funnels into one of these two. Both
 * first cancel the toast held in lastToast when it is still reachable, then show the new one and
 * remember it, so a new message replaces the old instead of queuing behind it. Methods without a
 * Context take the application context from StorageConfig, and resource-id variants resolve the
 * text with getString before joining the same path.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.belraren.shortvideo.R;

import app.config.StorageConfig;

import java.lang.ref.WeakReference;

public class  ToastUtils{
    /**
     * Held weakly so this static field does not keep a shown toast and its context alive; once it
     * is collected there is nothing left to cancel.
     */
    private static WeakReference<Toast> lastToast;

    public static void showCustomToastRes(@Nullable Context context, @StringRes int resId, int duration) {
        // A null context is silently ignored, so nothing is shown and no exception is thrown.
        if (context == null) {
            return;
        }
        showCustomToast(context, context.getString(resId), duration);
    }


    public static void showToastRes(@Nullable Context context, @StringRes int resId, int duration) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId), duration);
    }


    /**
     * Alias for showLongMessage, which shows a long standard toast.
     */
    public static void showMessageLonger(String msg) {
        showLongMessage(msg);
    }

    public static void showLongMessage(String msg) {
        showToast(StorageConfig.getInstance().getContext(), msg, Toast.LENGTH_LONG);
    }


    public static void showShortMessage(String msg) {
        showToast(StorageConfig.getInstance().getContext(), msg, Toast.LENGTH_SHORT);
    }


    public static void showCustomToast(@Nullable Context context, String msg, int duaration) {
        if (context == null) {
            return;
        }
        // Cancelling the previous toast first means the new one shows at once rather than after
        // the old one's duration.
        if (lastToast != null) {
            Toast last = lastToast.get();
            if (last != null) {
                last.cancel();
            }
        }
        Toast toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(null==inflater){
            return;
        }
        final View view = inflater.inflate(R.layout.toast_layout, null);
        // The inflated layout must contain a TextView with the id android.R.id.message, which
        // receives the text.
        TextView textView = (TextView) view.findViewById(android.R.id.message);
        textView.setText(msg);
        toast.setView(view);
        toast.setDuration(duaration);
        // Centered with zero x and y offsets, the same placement showToast uses.
        toast.setGravity(Gravity.CENTER, 0, 0);

        ToastCompat.apply(toast);
        toast.show();

        // Remembered so the next show call or cancelToast can cancel it.
        lastToast = new WeakReference<>(toast);
    }

    public static void showToast(@Nullable Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        if (lastToast != null) {
            Toast last = lastToast.get();
            if (last != null) {
                last.cancel();
            }
        }
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);

        ToastCompat.apply(toast);
        toast.show();

        lastToast = new WeakReference<>(toast);
    }

    public static void showLongRes(@StringRes int resId) {
        showToastRes(StorageConfig.getInstance().getContext(), resId, Toast.LENGTH_LONG);
    }


    
    public static void showShortRes(int resId) {
        showToastRes(StorageConfig.getInstance().getContext(), resId, Toast.LENGTH_SHORT);
    }

    public static void showCustomShortRes(int resId) {
        showCustomToastRes(StorageConfig.getInstance().getContext(), resId, Toast.LENGTH_SHORT);
    }
    public static void showCustomShortMessage(String msg) {
        showCustomToast(StorageConfig.getInstance().getContext(), msg, Toast.LENGTH_SHORT);
    }


    
    public static void cancelToast() {
        if (lastToast != null) {
            // The local variable shadows the static field of the same name, hence the qualified
            // ToastUtils.lastToast on the right.
            Toast lastToast = ToastUtils.lastToast.get();
            if (lastToast != null) {
                lastToast.cancel();
            }
        }
    }

    public static void showCustomLongRes(@StringRes int resId) {
        showCustomToastRes(StorageConfig.getInstance().getContext(), resId, Toast.LENGTH_LONG);
    }

    public static void show(@StringRes int resId) {
        showShortRes(resId);
    }

    public static void show(String msg) {
        showShortMessage(msg);
    }

    /**
     * Same as show(int): a short standard toast.
     */
    public static void showMessage(@StringRes int resId) {
        showShortRes(resId);
    }

    public static void showText(@StringRes int resId) {
        showShortRes(resId);
    }

    public static void showText(String msg) {
        showShortMessage(msg);
    }

    /**
     * showTip, showWarning and showError all show the same short custom toast; the kind of message
     * changes nothing in the look.
     */
    public static void showTip(@StringRes int resId) {
        showCustomShortRes(resId);
    }

    public static void showWarning(@StringRes int resId) {
        showCustomShortRes(resId);
    }

    public static void showError(@StringRes int resId) {
        showCustomShortRes(resId);
    }

    public static void showCustomLongMessage(String msg) {
        showCustomToast(StorageConfig.getInstance().getContext(), msg, Toast.LENGTH_LONG);
    }

    /**
     * Shows a long custom toast, exactly like showCustomLongMessage.
     */
    public static void onDataSource(String msg) {
        showCustomToast(StorageConfig.getInstance().getContext(), msg, Toast.LENGTH_LONG);
    }
}
