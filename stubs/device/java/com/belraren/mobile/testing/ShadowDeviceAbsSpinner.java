// Device stand-in (Robolectric shadow): a phone's AbsSpinner telling its item-selected listener on layout.
package com.belraren.mobile.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's spinner tells its item-selected listener at once in setSelection; a phone's AbsSpinner (a
 * Gallery, a Spinner) only takes the position there and tells the listener when it next lays out. This
 * gives the device the phone's behaviour (a view that selects a saved position while it is being built,
 * as the recorder's mode gallery does, has its listener's target set by then). Registered in
 * robolectric.properties.
 */
@Implements(AbsSpinner.class)
public class ShadowDeviceAbsSpinner extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(AbsSpinnerReflector.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
