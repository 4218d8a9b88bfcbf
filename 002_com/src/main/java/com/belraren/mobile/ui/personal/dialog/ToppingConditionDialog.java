/*
 * Shows the three conditions a user must meet to pin videos: at least 9 works, 2000 likes and 100
 * followers. Each met condition is marked with an icon, and the others show progress such as 5/9.
 * Callers call setCounts, and optionally setListener, before show. The counts survive recreation
 * through the saved instance state, while the listener does not. onCreateView builds the
 * highlighted texts and applies the counts once, so later setCounts calls do not refresh the shown
 * views.
 */
package com.belraren.mobile.ui.personal.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belraren.shortvideo.R;

public class ToppingConditionDialog extends DialogFragment {

    public final static String TAG = ToppingConditionDialog.class.getSimpleName();

    /**
     * A condition counts as met when its count reaches or exceeds the constant, since the checks
     * use a strict less-than.
     */
    public final static int REQUIRED_WORK_COUNT     = 9;
    public final static int REQUIRED_LIKE_COUNT     = 2000;
    public final static int REQUIRED_FOLLOWER_COUNT = 100;

    private int workCount;
    private int likeCount;
    private int followerCount;

    private ImageView           icon1;
    private ImageView           icon2;
    private ImageView           icon3;
    private TextView            likeCountView;
    private TextView            followerCountView;
    private TextView            goToFinishButton;
    private ConfirmListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Sets the style before the dialog itself is built, which happens after onCreate.
        setStyle(STYLE_NORMAL, R.style.com_anim_dialog);
        super.onCreate(savedInstanceState);
        // Only restores when recreated; on a fresh instance the values from setCounts are kept.
        if (savedInstanceState != null) {
            workCount = savedInstanceState.getInt("workCount");
            likeCount = savedInstanceState.getInt("likeCount");
            followerCount = savedInstanceState.getInt("followerCount");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("workCount", workCount);
        outState.putInt("likeCount", likeCount);
        outState.putInt("followerCount", followerCount);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the DialogFragment places the view into its
        // dialog.
        View view = inflater.inflate(R.layout.dialog_topping_condition, container, false);

        ImageView dismiss  = view.findViewById(R.id.topping_guide_dismiss);
        TextView content1  = view.findViewById(R.id.topping_guide_sub_sub_content_1);
        TextView content2  = view.findViewById(R.id.topping_guide_sub_sub_content_2);
        TextView content3  = view.findViewById(R.id.topping_guide_sub_sub_content_3);
                 icon1     = view.findViewById(R.id.topping_guide_sub_sub_icon_1);
                 icon2     = view.findViewById(R.id.topping_guide_sub_sub_icon_2);
                 icon3     = view.findViewById(R.id.topping_guide_sub_sub_icon_3);
                 likeCountView          = view.findViewById(R.id.like_count_text_view);
                 followerCountView      = view.findViewById(R.id.follower_count_text_view);
                 goToFinishButton       = view.findViewById(R.id.topping_guide_sub_sub_go_to_finish);

        dismiss.setOnClickListener(v -> dismiss());

        // The listener is called only if it has been set; after recreation it may be missing.
        goToFinishButton.setOnClickListener(v -> {
            if (listener != null) listener.onConfirm();
            dismiss();
        });

        setHighlightedText(content1, getString(R.string.str_topping_guide_sub_sub_content_1_1), getString(R.string.str_topping_guide_sub_sub_content_1_2));
        setHighlightedText(content2, getString(R.string.str_topping_guide_sub_sub_content_2_1), getString(R.string.str_topping_guide_sub_sub_content_2_2));
        setHighlightedText(content3, getString(R.string.str_topping_guide_sub_sub_content_3_1), getString(R.string.str_topping_guide_sub_sub_content_3_2));

        // Runs after the views are looked up, since it writes into the fields assigned above.
        updateConditionViews();

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // Always adds under TAG, ignoring the tag argument; commitAllowingStateLoss avoids the
        // IllegalStateException a plain commit throws once the host's state has been saved.
        ft.add(this, TAG);
        ft.commitAllowingStateLoss();
    }

    private void setHighlightedText(TextView textView, String highlightedPart, String remainingPart) {

        // Without an attached context the colour cannot be resolved, so the text is left as the
        // layout set it.
        if (getContext() == null) return;

        Spannable spannableString = new SpannableString(highlightedPart);
        // Only the first string gets the gray colour span; the second is appended unstyled.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_gray)),
                0, highlightedPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(TextUtils.concat(spannableString, remainingPart));
    }

    /**
     * Only stores the values; they reach the views only when onCreateView calls
     * updateConditionViews, so call this before show.
     */
    public void setCounts(int workCount, int likeCount, int followerCount) {
        this.workCount = workCount;
        this.likeCount = likeCount;
        this.followerCount = followerCount;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    private void updateConditionViews() {

        if (getContext() == null) return;

        // goToFinishButton serves both as the work-count display and as the confirm button. With 5
        // works it is shown reading 5/9; with 9 or more, icon1 is shown and the button keeps the
        // visibility the layout gives it.
        if (workCount < REQUIRED_WORK_COUNT) {
            goToFinishButton.setVisibility(View.VISIBLE);
            goToFinishButton.setText(workCount + "/" + REQUIRED_WORK_COUNT);
        }
        else {
            icon1.setVisibility(View.VISIBLE);
        }
        // Example: 1999 likes shows 1999/2000, while 2000 shows icon2 instead.
        if (likeCount < REQUIRED_LIKE_COUNT) {
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setText(likeCount + "/" + REQUIRED_LIKE_COUNT);
        }
        else {
            icon2.setVisibility(View.VISIBLE);
        }
        if (followerCount < REQUIRED_FOLLOWER_COUNT) {
            followerCountView.setVisibility(View.VISIBLE);
            followerCountView.setText(followerCount + "/" + REQUIRED_FOLLOWER_COUNT);
        }
        else {
            icon3.setVisibility(View.VISIBLE);
        }

    }

    public interface ConfirmListener {

        void onConfirm();
    }


}
