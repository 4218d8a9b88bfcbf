/*
 * Hosts an emoji input area. After inflation, the views are looked up and wired so that the emoji
 * grid sends picks to the input panel, and the panel's toggle switches between the emoji drawer
 * and the soft keyboard. The fragment itself listens for keyboard and input-panel events. It
 * forwards name and bio edit clicks to its host activity, which must be an EditUserInfoActivity or
 * the cast throws ClassCastException.
 */
package com.belraren.mobile.emojicon;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.profile.EditUserInfoActivity;
import com.belraren.mobile.widgets.input.InputAwareLayout;
import com.belraren.mobile.widgets.input.InputPanel;
import com.belraren.mobile.widgets.input.KeyboardAwareLinearLayout;
import com.belraren.shortvideo.R;

public class EmojiFragment extends BaseFragment implements EmojiconsView.EmojiconListener, InputPanel
        .InputPanelListener, KeyboardAwareLinearLayout.KeyboardStateListener {

    private InputAwareLayout inputAwareLayout;
    private EmojiconsView emojiconsView;
    private InputPanel inputPanel;
    private EmojiconEditText editText;

    public static EmojiFragment newInstance() {
        return new EmojiFragment();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Must run before any callback below, since they all dereference these fields. The panel
     * becomes both the emoji event target and the drawer holder, while this fragment receives
     * keyboard state and lock events.
     */
    private void bindViews(View view) {
        inputAwareLayout = (InputAwareLayout) view.findViewById(R.id.comment_input_aware);
        emojiconsView = (EmojiconsView) view.findViewById(R.id.emjicon_view);
        inputPanel = (InputPanel) view.findViewById(R.id.comment_input_panel);
        editText = (EmojiconEditText) view.findViewById(R.id.embedded_text_editor);
        inputAwareLayout.addKeyboardStateListener(this);
        inputPanel.setListener(this);
        emojiconsView.setEmojiEventListener(inputPanel);
        emojiconsView.setLockListener(this);
        inputPanel.setEmojiDrawer(emojiconsView);
    }

    /**
     * If the emoji drawer is the current input, the toggle shows the keyboard for the text editor;
     * otherwise the drawer replaces whatever input is showing.
     */
    @Override
    public void toggleEmojiDrawer() {
        if (inputAwareLayout.getCurrentInput() == emojiconsView) {
            inputAwareLayout.showSoftKeyboard(editText);
        } else {
            inputAwareLayout.showInput(editText, emojiconsView);
        }
    }

    @Override
    public void onKeyboardShown() {
        inputPanel.onKeyboardShown();
    }

    @Override
    public void onEditNameClicked() {
        // getActivity is null when the fragment is detached, and in that case the click is
        // dropped.
        if (getActivity() != null) {
            EditUserInfoActivity editUserInfoActivity = (EditUserInfoActivity) getActivity();
            editUserInfoActivity.handleEditNameClicked();
        }
    }

    @Override
    public void onEditBioClicked() {
        if (getActivity() != null) {
            EditUserInfoActivity editUserInfoActivity = (EditUserInfoActivity) getActivity();
            editUserInfoActivity.handleEditBioClicked();
        }
    }
}
