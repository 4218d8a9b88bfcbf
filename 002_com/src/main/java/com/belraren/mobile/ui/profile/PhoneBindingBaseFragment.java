/*
 * Base class for the phone binding screens. It reads phone, mode and step from the host activity's
 * intent and passes a chosen phone number to the callback the activity sets.
 */
package com.belraren.mobile.ui.profile;

import com.belraren.mobile.ui.BaseFragment;

public class PhoneBindingBaseFragment extends BaseFragment implements PhoneBindingActivity.PhoneBindingView {
    PhoneBindingActivity.PhoneInputCallback listener;

    /**
     * When the fragment is detached, or an extra is missing, the values are: phone null, mode 0,
     * step 1.
     */
    @Override
    public String getPhoneNumber() {
        if (getActivity() == null) {
            return null;
        }
        return getActivity().getIntent().getStringExtra("phone");
    }

    @Override
    public int getMode() {
        if (getActivity() == null) {
            return 0;
        }
        return getActivity().getIntent().getIntExtra("mode", 0);
    }

    @Override
    public int getStep() {
        if (getActivity() == null) {
            return 1;
        }
        return getActivity().getIntent().getIntExtra("step", 1);
    }

    @Override
    public void setPhoneInputCallback(PhoneBindingActivity.PhoneInputCallback callback) {
        this.listener = callback;
    }

    /**
     * Does nothing until setPhoneInputCallback has supplied a listener.
     */
    @Override
    public void showPhoneNumber(String phone) {
        if (listener != null) {
            listener.onPhoneInput(phone);
        }
    }
}
