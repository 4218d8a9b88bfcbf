package com.belraren.mobile.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** What the screen tests of the club, chat and message parts do on a screen: tap, wait, read its texts. */
public final class ScreenSupport {

    private ScreenSupport() {
    }

    /** A tap as a user makes it: a while after the one before. */
    public static void click(View view) throws InterruptedException {
        waitAfterTheTapBefore();
        press(view);
    }

    private static void waitAfterTheTapBefore() throws InterruptedException {
        // The screens drop a tap within 500 ms of the one before, by the wall clock (AnimationHelper) or the
        // device's (ClickFilter): the wait comes after the work queued till now, which may check that clock too.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Thread.sleep(600);
    }

    private static void press(View view) {
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
        com.belraren.mobile.ProgramRunner.settle(); // a screen the tap closed ends, and hands back its result
    }

    /** A tap on a control as a user sees it: shown, with a size, enabled; else the failure names what is wrong. */
    public static void tap(View view) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        assertTappable(view);
        click(view);
    }

    /**
     * A tap on the control that the screen shows at the tap, found then by the call given: for a page that draws a list
     * anew on each answer of its reloads, where a control found before the tap's wait may have been taken off the screen.
     */
    public static void tapShown(Callable<View> find) throws Exception {
        waitAfterTheTapBefore();
        View view = find.call();
        assertTappable(view);
        press(view);
    }

    private static void assertTappable(View view) {
        assertTrue("tapped view not found", view != null);
        assertTrue(view + " not shown", view.isShown());
        assertTrue(view + " has no size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(view + " not enabled", view.isEnabled());
    }

    public static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown view under the view whose text is the text given, or null. */
    public static View findText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for a shown text under the view; a failure names what the view shows instead. */
    public static View awaitText(View root, String text) throws Exception {
        try {
            return await(() -> findText(root, text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown; shown:" + screenText(root));
        }
    }

    /** Waits for a shown dialog holding the text. */
    public static android.app.Dialog awaitDialog(String text) throws Exception {
        return await(() -> {
            for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null) {
                    return dialog;
                }
            }
            return null;
        });
    }

    /** The visible texts under the view, for a failure's message. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        return out.toString();
    }

    public static void collectText(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static <T> T await(Callable<T> condition) throws Exception {
        // Counted in rounds: the app's clock is Robolectric's, moved on by the looper.
        for (int round = 0; round < 500; round++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            com.belraren.mobile.ProgramRunner.settle(); // one that closed on an answer ends, and hands back its result
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 500 rounds");
    }

    /** The intent of the next activity of this class that the app started (earlier starts are passed over). */
    public static Intent started(Activity activity, Class<? extends Activity> expected) {
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && expected.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(expected.getSimpleName() + " not started");
    }

    /** The same, once the app has started a screen (some starts follow the backend's reply or a merge). */
    public static Intent awaitStarted(Activity activity, Class<? extends Activity> expected) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity());
        return started(activity, expected);
    }
}
