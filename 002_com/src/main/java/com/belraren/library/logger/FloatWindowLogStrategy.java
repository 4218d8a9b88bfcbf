/*
 * Keeps the last thirty formatted lines in a bounded queue and mirrors them into a TextView placed
 * in a system overlay window. log may be called from any thread: it only edits the queue under its
 * lock and posts a refresh, while show, hide and refresh all run on the main looper, so shown and
 * textView are only touched from that thread.
 */
package com.belraren.library.logger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayDeque;

/**
 * Shows the latest log lines in a floating overlay window (needs the overlay permission). Lines
 * are kept while hidden, so show() starts with the recent ones.
 */
public class FloatWindowLogStrategy implements LogStrategy {
    private static final int MAX_LINES = 30;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<String> lines = new ArrayDeque<>();
    private TextView textView;
    private boolean shown;

    public FloatWindowLogStrategy(Context context) {
        this.context = context;
    }

    @Override
    public void log(int priority, String tag, String message) {
        // The queue is locked because log can run on several threads while refresh reads it on the
        // main thread.
        synchronized (lines) {
            lines.addLast(tag + ": " + message);
            // The oldest lines drop first; after a 31st line the queue still holds 30.
            while (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
        }
        mainHandler.post(this::refresh);
    }

    public void show() {
        mainHandler.post(() -> {
            if (shown) {
                return;
            }
            // The view is created once and reused, so a show after hide re-adds the same TextView
            // with its settings.
            if (textView == null) {
                textView = new TextView(context);
                textView.setTextSize(9);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundColor(0x99000000);
            }
            // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
            // use TYPE_PHONE.
            int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // Full width and as tall as its text; the two flags keep the overlay from taking focus
            // or touches, so input reaches the app below.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;
            // If the window cannot be added, for instance without the overlay permission, the
            // exception is printed and shown stays false, so a later show can try again.
            try {
                windowManager().addView(textView, params);
                shown = true;
                refresh();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    public void hide() {
        mainHandler.post(() -> {
            if (shown) {
                windowManager().removeView(textView);
                shown = false;
            }
        });
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void refresh() {
        if (!shown || textView == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        synchronized (lines) {
            for (String line : lines) {
                sb.append(line).append('\n');
            }
        }
        textView.setText(sb);
    }
}
