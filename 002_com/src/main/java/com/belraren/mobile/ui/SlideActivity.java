/*
 * Base activity that adds swipe-to-dismiss through Slidr and makes the window translucent during a
 * slide. onCreate attaches the slider with this class as both panel listener and callback.
 * makeTranslucent and restoreOpaque call non-public Activity methods by reflection, using an
 * options-based path on Lollipop and above and a listener-only path below it. setContentView wraps
 * every layout resource in a shared slide container. Reflection failures are printed and ignored,
 * and the window stays as it was.
 */
package com.belraren.mobile.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.belraren.mobile.widgets.slide.Slidr;
import com.belraren.mobile.widgets.slidr.model.SlideCallback;
import com.belraren.mobile.widgets.slidr.model.SlidrInterface;
import com.belraren.mobile.widgets.slidr.model.config.SlidrConfigBuilder;
import com.belraren.mobile.widgets.slidr.widget.SliderPanel;
import com.belraren.shortvideo.R;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SlideActivity extends AppCompatActivity implements SlideCallback, SliderPanel.SliderListener {

  private SlidrInterface slider;

  /**
   * Only setContentView reads this, so it must be set before the layout is installed; when true,
   * the content view gets the common background color.
   */
  private boolean swipeEnabled = true;

  /**
   * slider is assigned in onCreate, so lock and unlock must not be called before onCreate.
   */
  public void lockSlide() {
    slider.lock();
  }

  public void unlockSlide() {
    slider.unlock();
  }

  @Override
  public void makeTranslucent() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) convertToTranslucentWithOptions(); else convertToTranslucentLegacy();
  }

  @Override
  public void restoreOpaque() {
    restoreFromTranslucent();
  }

  public void setSwipeEnabled(boolean swipeEnabled) {
    this.swipeEnabled = swipeEnabled;
  }

  void restoreFromTranslucent() {
    try {
      Method convertFromTranslucent = Activity.class.getDeclaredMethod("convertFromTranslucent");
      convertFromTranslucent.setAccessible(true);
      convertFromTranslucent.invoke(this);
    } catch (Throwable ignore) {
      ignore.printStackTrace();
    }
  }

  void convertToTranslucentWithOptions() {
    try {
      // The current activity options are passed back to convertToTranslucent together with the
      // listener.
      Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
      getActivityOptions.setAccessible(true);
      Object options = getActivityOptions.invoke(this);

      Class<?>[] classes = Activity.class.getDeclaredClasses();
      Class<?> translucentConversionListenerClazz = null;
      // Searches the nested classes of Activity by name; if several match, the last one wins, and
      // if none matches, the method returns without changing the window.
      for (Class clazz : classes) {
        if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
          translucentConversionListenerClazz = clazz;
        }
      }
      if (translucentConversionListenerClazz == null) {
        return;
      }
      // A dynamic proxy supplies the listener interface, which cannot be implemented directly;
      // TranslucentListenerHandler answers its calls and returns null for each of them.
      Object translucentConversionListener =
        Proxy.newProxyInstance(
          translucentConversionListenerClazz.getClassLoader(),
          new Class[]{translucentConversionListenerClazz},
          new TranslucentListenerHandler());
      Method convertToTranslucent = Activity.class.getDeclaredMethod(
        "convertToTranslucent",
        translucentConversionListenerClazz,
        ActivityOptions.class);
      convertToTranslucent.setAccessible(true);
      convertToTranslucent.invoke(this, translucentConversionListener, options);
    } catch (Throwable ignore) {
      ignore.printStackTrace();
    }
  }

  void convertToTranslucentLegacy() {
    try {
      Class<?>[] classes = Activity.class.getDeclaredClasses();
      Class<?> translucentConversionListenerClazz = null;
      for (Class clazz : classes) {
        if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
          translucentConversionListenerClazz = clazz;
        }
      }
      Method method = Activity.class.getDeclaredMethod(
        "convertToTranslucent",
        translucentConversionListenerClazz);
      method.setAccessible(true);
      // Wrapping null in an array passes a single null listener argument; a bare null would be
      // taken as an empty argument list.
      method.invoke(this, new Object[]{null});
    } catch (Throwable ignore) {
      ignore.printStackTrace();
    }
  }

  @Override
  public boolean onInterceptSlide(MotionEvent event) {
    return false;
  }

  @Override
  public void onSlide(float v) {

  }

  @Override
  public void onSlideStateChanged(int i) {

  }

  @Override
  public void onSlideFinished() {

  }

  static class TranslucentListenerHandler implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      if (method.getName().equalsIgnoreCase("onTranslucentConversionComplete") && args != null
        && args.length > 0) {
        boolean success = false;
        if (args[0] instanceof Boolean) {
          success = (boolean) args[0];
        }
      }
      return null;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Because the slider is attached here, it already exists for any subclass code that runs after
    // super.onCreate.
    slider = Slidr.attach(this,new SlidrConfigBuilder().setPanelListener((SliderPanel.SliderListener)this)
      .setCallback((SlideCallback)this)
      .build());
  }

  @Override
  public void setContentView(int layoutResID) {
    // The activity's actual content view is always slide_layout, and the requested layout goes
    // inside its container.
    super.setContentView(R.layout.slide_layout);
    FrameLayout container = (FrameLayout)findViewById(R.id.___lang_mobile_slide_layout);
    // Inflating with a null parent drops the layout root's own layout parameters, which are
    // replaced below by MATCH_PARENT in both directions.
    View view = LayoutInflater.from(this).inflate(layoutResID, null);

    if (swipeEnabled) {
      view.setBackgroundColor(getResources().getColor(R.color.common_background_color));
    }

    container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT));
  }
}
