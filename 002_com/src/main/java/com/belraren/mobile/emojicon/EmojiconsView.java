/*
 * Builds one fixed emoji list in the constructor, in the order smiley, face, then cat-and-misc,
 * and shows it in a seven-column RecyclerView that starts hidden. As an InputAwareLayout.InputView
 * it is opened and closed through show and hide, and its visibility alone is the shown state. A
 * tap goes through onEmojiClicked, which hands the single event listener either the emoji text or
 * a delete key press. Show and hide tell the lock listener before the state listener.
 */
package com.belraren.mobile.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.emojicon.emoji.Emojicon;
import com.belraren.mobile.emojicon.groups.CatAndMiscEmojis;
import com.belraren.mobile.emojicon.groups.FaceEmojis;
import com.belraren.mobile.emojicon.groups.SmileyEmojis;
import com.belraren.mobile.widgets.input.InputAwareLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emoji drawer: a grid of the three emoji groups, shown in place of the soft keyboard. A tap
 * types the emoji through the event listener; the delete entry sends a backspace. While it is
 * shown the lock listener is told (screens lock swipe-back then).
 */
public class EmojiconsView extends FrameLayout implements InputAwareLayout.InputView {

    /**
     * Cells per grid row; GridLayoutManager makes each cell as wide as the grid divided by this
     * count.
     */
    private static final int COLUMNS = 7;

    /** Receives the picked emoji and the delete key. */
    public interface EmojiEventListener {
        void onEmojiSelected(String emoji);

        void onKeyEvent(KeyEvent keyEvent);
    }

    /** Told when the drawer is shown and hidden. */
    public interface LockListener {
        /**
         * Both hooks default to doing nothing, so a listener may implement only the one it needs.
         */
        default void onLockShown() {
        }

        default void onLockHidden() {
        }
    }

    /** Told whenever the drawer is shown or hidden. */
    public interface EmojiStateListener {
        void onEmojiStateChanged();
    }

    /** The host of the drawer (also told when it closes). */
    public interface EmojiconListener extends LockListener, EmojiStateListener {
        /**
         * Gives the inherited abstract onEmojiStateChanged an empty default, so an
         * EmojiconListener implementer need not write any method at all.
         */
        @Override
        default void onEmojiStateChanged() {
        }

        /**
         * Called from hide only, and only when this object was set as the lock listener; setting
         * it as the state listener alone never triggers it.
         */
        default void onEmojiClosed() {
        }

        default void onEditNameClicked() {
        }

        default void onEditBioClicked() {
        }
    }

    /**
     * Filled once in the constructor and never changed afterwards, so adapter positions map
     * straight to indexes here.
     */
    private final List<Emojicon> emojicons = new ArrayList<>();
    private EmojiEventListener emojiEventListener;
    private LockListener lockListener;
    private EmojiStateListener emojiStateListener;

    public EmojiconsView(Context context) {
        this(context, null);
    }

    public EmojiconsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emojicons.addAll(Arrays.asList(SmileyEmojis.emojis));
        emojicons.addAll(Arrays.asList(FaceEmojis.emojis));
        emojicons.addAll(Arrays.asList(CatAndMiscEmojis.emojis));
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        grid.setAdapter(new EmojiAdapter());
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starting GONE makes isShowing false until the first show call.
        setVisibility(GONE);
    }

    public void setEmojiEventListener(EmojiEventListener listener) {
        emojiEventListener = listener;
    }

    public void setLockListener(LockListener listener) {
        lockListener = listener;
    }

    public void setEmojiStateListener(EmojiStateListener listener) {
        emojiStateListener = listener;
    }

    @Override
    public void show(int height, boolean immediate) {
        // A height of zero or less keeps the current height; if the view has no layout params yet,
        // for example before it is added to a parent, the height is skipped too.
        if (height > 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = height;
                setLayoutParams(params);
            }
        }
        setVisibility(VISIBLE);
        if (lockListener != null) {
            lockListener.onLockShown();
        }
        if (emojiStateListener != null) {
            emojiStateListener.onEmojiStateChanged();
        }
    }

    @Override
    public void hide(boolean immediate) {
        setVisibility(GONE);
        if (lockListener != null) {
            lockListener.onLockHidden();
            // onEmojiClosed comes after onLockHidden, and both come before the state listener
            // hears of the change.
            if (lockListener instanceof EmojiconListener) {
                ((EmojiconListener) lockListener).onEmojiClosed();
            }
        }
        if (emojiStateListener != null) {
            emojiStateListener.onEmojiStateChanged();
        }
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public boolean isEmojiVisible() {
        return isShowing();
    }

    private void onEmojiClicked(Emojicon emojicon) {
        // With no event listener set, a tap does nothing.
        if (emojiEventListener == null) {
            return;
        }
        if (emojicon.isDelete()) {
            // Down then up makes one complete key press, so a receiver that acts on either action
            // sees the delete.
            emojiEventListener.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            emojiEventListener.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        } else {
            emojiEventListener.onEmojiSelected(emojicon.getEmoji());
        }
    }

    private class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            // Converts 44dp to pixels; at a density of 2.0 each row is 88 px tall, and the cast
            // drops any fraction.
            int height = (int) (44 * parent.getResources().getDisplayMetrics().density);
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The delete entry shows a fixed symbol rather than its marker text, which is not an
            // emoji.
            final Emojicon emojicon = emojicons.get(position);
            ((TextView) holder.itemView).setText(emojicon.isDelete() ? "\u232b" : emojicon.getEmoji());
            // The listener is set on every bind, so a recycled cell always acts on the emoji it
            // currently shows.
            holder.itemView.setOnClickListener(v -> onEmojiClicked(emojicon));
        }

        @Override
        public int getItemCount() {
            return emojicons.size();
        }
    }
}
