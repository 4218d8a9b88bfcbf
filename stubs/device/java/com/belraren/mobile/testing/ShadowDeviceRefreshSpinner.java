// Device stand-in (Robolectric shadow): a phone's draw pass ending the pull-to-refresh spinner's animation.
package com.belraren.mobile.testing;

import android.view.View;
import android.view.animation.Animation;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * On a phone a view's animation moves on as its window draws, and the draw that finds it ended calls the
 * view's onAnimationEnd. Robolectric steps view animations itself and at their end only clears them, so
 * onAnimationEnd never comes. SwipeRefreshLayout's spinner (CircleImageView) tells the layout of its
 * animation's end from onAnimationEnd, and the layout calls its refresh listener there: without it a pull
 * never refreshes. This calls the spinner's onAnimationEnd when one of its animations runs to its end, as
 * the phone's draw does. Registered in robolectric.properties.
 */
@Implements(className = "androidx.swiperefreshlayout.widget.CircleImageView", isInAndroidSdk = false)
public class ShadowDeviceRefreshSpinner extends ShadowView {

    @RealObject
    private View realView;

    @Filter
    @Override
    protected void setAnimation(Animation animation) {
        super.setAnimation(animation);
        if (animation != null && ReflectionHelpers.getField(animation, "mListener") == null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation started) {
                }

                @Override
                public void onAnimationEnd(Animation ended) {
                    // run to its end (not cleared on the way)
                    if (!ReflectionHelpers.<Boolean>getField(ended, "mMore")) {
                        realView.post(() -> ReflectionHelpers.callInstanceMethod(View.class, realView, "onAnimationEnd"));
                    }
                }

                @Override
                public void onAnimationRepeat(Animation repeated) {
                }
            });
        }
    }
}
