/*
 * Final screen of the bind or unbind flow. When its view is created, it writes the result into the
 * session user and posts an EventBus event. Modes 0 and 1 store the phone number, set the bound
 * flag and post PhoneBoundEvent. Mode 2 clears lang_id and posts LangUnboundEvent. Next passes the
 * phone number to the activity callback.
 */
package com.belraren.mobile.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;

import org.greenrobot.eventbus.EventBus;

public class PhoneBindDoneFragment extends PhoneBindingBaseFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (AnimationHelper.isDoubleClick()) {
            return;
        }

        if (v.getId() == R.id.btn_next) {
            showPhoneNumber(getPhoneNumber());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        applyResult(savedInstanceState);
        return setupView(inflater.inflate(R.layout.fragment_phone_bind_done, container, false));
    }

    /**
     * Runs on every onCreateView, so recreating the view writes the session and posts the event
     * again. Modes other than 0, 1 and 2 change nothing.
     */
    private void applyResult(Bundle state) {
        switch (getMode()) {
            case 0:
            case 1: {
                UserInfo user = UserSession.getInstance().getUser();
                user.mobile = getPhoneNumber();
                user.bound_with_mobile = 1;
                UserSession.getInstance().updateUser(user);
                EventBus.getDefault().post(new PhoneBoundEvent());
                break;
            }
            case 2: {
                UserInfo user = UserSession.getInstance().getUser();
                user.lang_id = null;
                UserSession.getInstance().updateUser(user);
                EventBus.getDefault().post(new LangUnboundEvent());
                break;
            }
        }
    }

    private View bindListeners(View root) {
        root.findViewById(R.id.btn_next).setOnClickListener(this);
        return updateText(root);
    }

    private View updateText(View root) {
        TextView prompt = root.findViewById(R.id.txt_prompt);
        // The unbind text is the default, so any mode other than 0 or 1 shows it, including
        // unknown modes.
        int promptResId = R.string.lang_unbind_success_prompt;
        if (getMode() == 0 || getMode() == 1) {
            promptResId = R.string.phone_bind_done_hint;
        }

        prompt.setText(promptResId);
        return root;
    }

    private View setupView(View root) {
        return bindListeners(root);
    }
}
