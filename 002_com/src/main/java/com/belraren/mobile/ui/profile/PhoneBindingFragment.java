/*
 * Exposes the hosting activity's launch-intent extras (mode, step, phone) and forwards an entered
 * phone number to whichever callback was last registered through setListener.
 */
package com.belraren.mobile.ui.profile;

import com.belraren.mobile.ui.BaseFragment;

public class PhoneBindingFragment extends BaseFragment implements PhoneBindingActivity.PhoneBindingHost {

    PhoneBindingActivity.PhoneBindingCallback callback;

    @Override
    public void forwardPhone(String phone) {
        // With no listener registered yet, the phone number is silently dropped.
        if (callback != null) {
            callback.onNextStep(phone);
        }
    }

    @Override
    public void setListener(PhoneBindingActivity.PhoneBindingCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getMode() {
        // Detached and missing-extra cases both yield mode 0.
        return getActivity() != null ? getActivity().getIntent()
                .getIntExtra("mode", 0) : 0;
    }

    @Override
    public int getStep() {
        // Step defaults to 1, whether detached or the extra is absent.
        return getActivity() != null ? getActivity().getIntent()
                .getIntExtra("step", 1) : 1;
    }

    @Override
    public String getPhone() {
        // Null when detached or when no "phone" extra was supplied.
        return getActivity() == null ? null : getActivity().getIntent().getStringExtra("phone");
    }
}
