/*
 * Status bar and navigation bar helpers for activities and windows. Heights come from the platform
 * dimen resources, and window flags and system UI visibility bits are set per API level to make
 * the status bar translucent or transparent. Several methods add a placeholder View with id
 * lang_video_statusbar_view to the decor view. It is sized to the status bar height and colored to
 * stand in for the bar; later calls find it by id and reuse it. Status bar icon darkness is
 * switched by reflection on MIUI and Flyme, and by the light-status-bar flag from API 23.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belraren.shortvideo.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class StatusBarUtil {
  /**
   * 如果<ul>
   * <li>Activity是透明状态栏, 返回状态栏实际高度
   * <li>Activity不是透明状态栏, 返回0
   * </ul>
   *
   * @param context Activity实例
   * @return 状态栏高度(px)
   */
  public static int getStatusBarHeightIfTranslucent(Activity context) {
    return isTranslucentStatus(context) ? StatusBarUtil.getStatusBarHeight(context) : 0;
  }

  /**
   * Appends the placeholder after the existing decor children.
   */
  private static void addStatusBarView(ViewGroup decorView, @ColorInt int color, boolean matchParent) {
    addStatusBarViewPositioned(decorView, color, matchParent, false);
  }

  /**
   * Creates the placeholder only if the decor view has none, so its height is fixed at first
   * creation while color and visibility are updated on every call. matchParent picks VISIBLE or
   * GONE and does not affect the width. positionAtTop inserts at index 0, so the view is drawn
   * before the other decor children.
   */
  private static void addStatusBarViewPositioned(ViewGroup decorView, @ColorInt int color, boolean matchParent, boolean positionAtTop) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      View statusBarView = decorView.findViewById(R.id.lang_video_statusbar_view);
      if (statusBarView == null) {
        statusBarView = new View(decorView.getContext());
        statusBarView.setId(R.id.lang_video_statusbar_view);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(decorView.getContext()));
        if (positionAtTop) {
          decorView.addView(statusBarView, 0, lp);
        } else {
          decorView.addView(statusBarView, lp);
        }
      }
      statusBarView.setBackgroundColor(color);
      statusBarView.setVisibility(matchParent ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Grows the view's height and its top padding by the status bar height, so the space below the
   * bar keeps its size. The view's layout params must already hold a pixel height. Each call adds
   * the height again.
   */
  public static void applyStatusBarOffset(Context context, View statusBarPadding) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      statusBarPadding.getLayoutParams().height += getStatusBarHeight(context);

      statusBarPadding.setPadding(statusBarPadding.getPaddingLeft(), statusBarPadding.getPaddingTop() + StatusBarUtil.getStatusBarHeight(context), statusBarPadding.getPaddingRight(),
              statusBarPadding.getPaddingBottom());
    }
  }

  /**
   * 给View的顶部padding加上状态栏高度
   */
  public static void addStatusBarPadding(Context context, View view) {
    // Not idempotent: each call adds another status bar height to the top padding.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context), view.getPaddingRight(),
              view.getPaddingBottom());
    }
  }

  /**
   * 修改围绕ViewGroup的padding以铺满状态栏
   *
   * @param window Activity的Window
   */
  public static void fitWindowContentToStatusBar(Window window) {
    // The content view is assumed to be a ViewGroup and is cast without a check.
    fitChildrenToStatusBar((ViewGroup) window.getDecorView().findViewById(android.R.id.content));
  }

  /**
   * 修改围绕ViewGroup的padding以铺满状态栏
   *
   * @param activity Activity实例
   */
  public static void fitActivityContentToStatusBar(Activity activity) {
    fitWindowContentToStatusBar(activity.getWindow());
  }

  /**
   * Recurses depth-first and clears fitsSystemWindows only on leaf views; nested ViewGroups keep
   * their own flag.
   */
  public static void fitChildrenToStatusBar(ViewGroup viewGroup) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      int childrenSize = viewGroup.getChildCount();
      for (int i = 0; i < childrenSize; i++) {
        View view = viewGroup.getChildAt(i);
        if (view instanceof ViewGroup) {
          fitChildrenToStatusBar((ViewGroup) view);
        } else {
          if (ViewCompat.getFitsSystemWindows(view)) {
            ViewCompat.setFitsSystemWindows(view, false);
          }
        }
      }
    }
  }

  /**
   * Clears the translucent flag, lets the first content child fit system windows, and shows a
   * transparent placeholder. Unlike addStatusBarViewPositioned, creating the placeholder here has
   * no API level check.
   */
  public static void addStatusBarOverlay(Window window) {
    if (android.os.Build.VERSION.SDK_INT >= 19) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    // Read before the placeholder is created, because it only sizes a new placeholder; an existing
    // one keeps its height.
    int statusBarHeight = StatusBarUtil.getStatusBarHeight(window.getContext());
    View rootView = ((ViewGroup) window.getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    if (rootView != null) {
      ViewCompat.setFitsSystemWindows(rootView, true);
    }
    ViewGroup decorView = (ViewGroup) window.getDecorView();
    View statusBarView = decorView.findViewById(R.id.lang_video_statusbar_view);
    if (statusBarView == null) {
      statusBarView = new View(window.getContext());
      statusBarView.setId(R.id.lang_video_statusbar_view);
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
      decorView.addView(statusBarView, lp);
    }
    statusBarView.setBackgroundColor(Color.TRANSPARENT);
    statusBarView.setVisibility(View.VISIBLE);
  }

  /**
   * 设置小米状态栏以及图标字体颜色
   *
   * @param window Activity的Window
   * @param isDark 是否将字体色调置为深色(黑色)
   */
  private static void setMiuiDarkIcon(Window window, boolean isDark) {
    // Reads MIUI's dark-mode bit from a hidden LayoutParams class and calls
    // Window.setExtraFlags(value, mask) with that bit as the mask, so passing the bit sets dark
    // icons and passing 0 clears them. On other systems the lookup throws, and the exception is
    // printed and ignored.
    Class<? extends Window> clazz = window.getClass();
    try {
      int darkModeFlag;
      Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
      Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
      darkModeFlag = field.getInt(layoutParams);
      Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
      extraFlagField.invoke(window, isDark ? darkModeFlag : 0, darkModeFlag);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 设置魅族状态栏以及图标字体颜色
   *
   * @param window Activity的Window
   * @param isDark 是否将字体色调置为深色(黑色)
   */
  private static boolean setMeizuDarkIcon(Window window, boolean isDark) {
    // Reads the static dark-icon bit and the per-window meizuFlags field by reflection, sets or
    // clears the bit, and writes the attributes back. Returns true only if every step succeeded;
    // the callers shown here ignore the result.
    if (window != null) {
      try {
        WindowManager.LayoutParams lp = window.getAttributes();
        Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
        Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
        darkFlag.setAccessible(true);
        meizuFlags.setAccessible(true);
        int bit = darkFlag.getInt(null);
        int value = meizuFlags.getInt(lp);
        if (isDark) {
          value |= bit;
        } else {
          value &= ~bit;
        }
        meizuFlags.setInt(lp, value);
        window.setAttributes(lp);

        return true;
      } catch (Exception e) {
        Log.e("StatusBar", "setStatusBarDarkIcon: failed");
      }
    }
    return false;
  }

  /**
   * 获取状态栏高度
   *
   * @param context Context实例
   * @return 状态栏高度(px)
   */
  public static int getStatusBarHeight(Context context) {
    // Returns 0 when the platform defines no status_bar_height dimen.
    int result = 0;
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  /**
   * 获取导航栏高度
   *
   * @param context Context实例
   * @return 导航栏高度(px)
   */
  @TargetApi(14)
  public static int getNavigationBarHeight(Context context) {
    // Reads the height from the system resources rather than the context's resources, and returns
    // 0 below KitKat or when hasNavigationBar says there is none.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      if (hasNavigationBar(context)) {
        Resources res = Resources.getSystem();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
          return res.getDimensionPixelSize(resourceId);
        }
      }
    }
    return 0;
  }

  /**
   * 判断当前手机是否存在虚拟按键并处于使能状态
   *
   * @param context Context实例
   * @return true: 虚拟按键存在; false: 虚拟按键不存在
   */
  @TargetApi(17)
  public static boolean hasNavigationBar(Context context) {
    // Compares the longer side of the usable display size with the longer side of the full screen
    // size, so the check works in either orientation. Example: real 1080x1920 and usable 1080x1794
    // give 1920 > 1794, so true.
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display d = windowManager.getDefaultDisplay();
    Point realDisplaySize = new Point();
    d.getSize(realDisplaySize);
    Point realScreenSize = getScreenSize(context);
    int usableHeight = Math.max(realDisplaySize.y, realDisplaySize.x);
    int realHeight = Math.max(realScreenSize.y, realScreenSize.x);
    return realHeight > usableHeight;
  }

  public static Point getScreenSize(Context context) {
    Point size = new Point();
    WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = mWindowManager.getDefaultDisplay();
    // API 17+ uses getRealSize, and API 14-16 calls the hidden raw-size methods by reflection. The
    // getSize fallback returns the usable size, which makes hasNavigationBar report false.
    if (Build.VERSION.SDK_INT >= 17) {
      display.getRealSize(size);
    } else if (Build.VERSION.SDK_INT >= 14) {
      try {
        Method mGetRawH = Display.class.getMethod("getRawHeight");
        Method mGetRawW = Display.class.getMethod("getRawWidth");
        size.x = (Integer) mGetRawW.invoke(display);
        size.y = (Integer) mGetRawH.invoke(display);
      } catch (Exception e) {
        display.getSize(size);
      }
    } else {
      display.getSize(size);
    }
    return size;
  }

  /**
   * MIUI6+和Flyme4+的版本可以自由切换状态栏字体颜色，从而实现状态栏黑白字体的切换
   *
   * @param activity Activity实例
   */
  public static void setDarkStatusBarIcon(Activity activity) {
    setDarkStatusBarIcon(activity.getWindow());
  }

  /**
   * MIUI6+和Flyme4+的版本可以自由切换状态栏字体颜色，从而实现状态栏黑白字体的切换
   *
   * @param window Activity的Window
   */
  public static void setDarkStatusBarIcon(Window window) {
    // Flyme is checked first, then MIUI, and only other systems on API 23+ get the standard flag,
    // so a Flyme or MIUI device never receives it from here.
    if (isFlymeOs()) {
      setMeizuDarkIcon(window, true);
    } else if (isMiuiOs6()) {
      setMiuiDarkIcon(window, true);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      enableLightStatusBar(window);
    }
  }

  /**
   * MIUI6+和Flyme4+的版本可以自由切换状态栏字体颜色，从而实现状态栏黑白字体的切换
   *
   * @param activity Activity实例
   */
  public static void clearDarkStatusBarIcon(Activity activity) {
    clearDarkStatusBarIcon(activity.getWindow());
  }

  /**
   * MIUI6+和Flyme4+的版本可以自由切换状态栏字体颜色，从而实现状态栏黑白字体的切换
   *
   * @param window Activity的Window
   */
  public static void clearDarkStatusBarIcon(Window window) {
    // Mirrors setDarkStatusBarIcon, clearing dark icons by the same vendor order.
    if (isFlymeOs()) {
      setMeizuDarkIcon(window, false);
    } else if (isMiuiOs6()) {
      setMiuiDarkIcon(window, false);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      setLightStatusBar(window, false);
    }
  }

  /**
   * 判断是否是Flyme OS4
   */
  public static boolean isFlymeOs() {
    // True if the fingerprint or incremental version contains Flyme_OS_4, or if the display string
    // matches Flyme OS followed by 4 or 5, ignoring case.
    return Build.FINGERPRINT.contains("Flyme_OS_4") ||
            Build.VERSION.INCREMENTAL.contains("Flyme_OS_4") ||
            Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find();
  }

  /**
   * 判断是否是MiOS6+
   */
  public static boolean isMiuiOs6() {
    // Reads ro.miui.ui.version.name through the hidden SystemProperties class and strips v or V
    // before parsing: "V12" gives 12, which is 6 or more, so true. A missing class, a null value
    // or a non-numeric name throws and falls through to false.
    try {
      Class<?> systemProperties = Class.forName("android.os.SystemProperties");
      Method getMethod = systemProperties.getMethod("get", String.class);
      String version = (String) getMethod.invoke(null, "ro.miui.ui.version.name");
      if (Integer.parseInt(version.replaceAll("[vV]", "")) >= 6) {
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Below KitKat nothing changes. Otherwise the window is made translucent, a visible colored
   * placeholder is inserted at index 0 of the decor view, and only the drawer's first child fits
   * system windows. The DrawerLayout must have at least two children that are ViewGroups, or the
   * casts fail.
   */
  public static void setupDrawerStatusBar(Activity activity, DrawerLayout drawerLayout, @ColorInt int drawerLeftColor) {
    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      return;
    }
    Window window = activity.getWindow();
    ViewGroup decorView = (ViewGroup) window.getDecorView();
    ViewGroup drawerContent = (ViewGroup) drawerLayout.getChildAt(0);

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      drawerLayout.setStatusBarBackgroundColor(drawerLeftColor);
      // ORs the layout flags into the current visibility, so bits set earlier are kept.
      int flag = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      window.getDecorView().setSystemUiVisibility(flag);
    } else {
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    // The second drawer child, assumed to be a ViewGroup, is set not to fit system windows below.
    ViewGroup drawerRight = (ViewGroup) drawerLayout.getChildAt(1);
    addStatusBarViewPositioned(decorView, drawerLeftColor, true, true);

    drawerLayout.setFitsSystemWindows(false);
    drawerContent.setFitsSystemWindows(true);
    drawerRight.setFitsSystemWindows(false);
  }

  /**
   * 设置状态栏透明
   *
   * @param activity 当前的Activity
   */
  public static void setTransparentStatusBar(Activity activity) {
    // On Lollipop+ the translucent flag is cleared so the transparent status color shows; the
    // navigation bar is made translucent as well. Earlier versions only get the translucent status
    // flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    } else {
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }

  public static void setWindowStatusBarColor(Activity activity, @ColorInt int color) {
    setWindowStatusBarColor(activity.getWindow(), color);
  }

  /**
   * 透明状态栏, 并在其下方放置指定颜色的状态栏View
   */
  public static void setWindowStatusBarColor(Window window, @ColorInt int color) {
    // The bar is made translucent, and the first content child fits system windows so it is padded
    // below the bar. The placeholder appended to the decor view supplies the visible color.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    } else {
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    ViewGroup decorView = (ViewGroup) window.getDecorView();
    View contentChild = ((ViewGroup) window.getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    if (contentChild != null) {
      ViewCompat.setFitsSystemWindows(contentChild, true);
    }
    addStatusBarView(decorView, color, true);
  }

  /**
   * Clears the translucent flag and draws a transparent system bar background, which the
   * light-status-bar flag needs in order to take effect. light true sets the flag for dark icons,
   * and false removes only that bit.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private static void setLightStatusBar(Window window, boolean light) {
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(Color.TRANSPARENT);
    int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
    systemUiVisibility = light ? systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    window.getDecorView().setSystemUiVisibility(systemUiVisibility);
  }

  /**
   * Same steps as setLightStatusBar(window, true).
   */
  @TargetApi(Build.VERSION_CODES.M)
  private static void enableLightStatusBar(Window window) {
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(Color.TRANSPARENT);
    int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    window.getDecorView().setSystemUiVisibility(systemUiVisibility);
  }

  /**
   * Lays the content out under a transparent status bar
   */
  public static void setActivityTransparent(Activity activity) {
    // On Lollipop+ the system UI visibility is replaced rather than ORed, so flags set earlier,
    // such as the light status bar bit, are dropped. On KitKat the translucent flag is set through
    // the window attributes.
    if (isKitKatOrLater()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
      } else {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        winParams.flags |= bits;
        window.setAttributes(winParams);
      }
    }
  }

  public static void makeActivityTransparent(Activity activity) {
    makeWindowTransparent(activity.getWindow());
  }

  /**
   * After making the bar translucent, the first content child gets fitsSystemWindows and a
   * negative top margin of one status bar height. Example: with a 72 px bar, topMargin becomes
   * -72, moving the child up into the status bar area.
   */
  public static void makeWindowTransparent(Window window) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
    // Translucent status bar
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
      systemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    } else {
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    ViewGroup mContentView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
    View mContentChild = mContentView.getChildAt(0);
    int statusBarHeight = getStatusBarHeight(window.getContext());
    if (mContentChild != null) {
      // The content child's layout params are cast to FrameLayout.LayoutParams without a check.
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContentChild.getLayoutParams();
      ViewCompat.setFitsSystemWindows(mContentChild, true);
      lp.topMargin = -statusBarHeight;
      mContentChild.setLayoutParams(lp);
    }
  }

  /**
   * 判断Activity是否是透明状态栏
   *
   * @param activity 需要判断的Activity
   * @return true: 是透明状态栏; false: 不是透明状态栏
   */
  public static boolean isTranslucentStatus(Activity activity) {
    // Starts from the theme's windowTranslucentStatus attribute (index 0 of the requested array),
    // and the window's FLAG_TRANSLUCENT_STATUS can only turn the result to true. Always false
    // below KitKat.
    boolean result = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      TypedArray typedArray = activity.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus, android.R.attr.windowTranslucentNavigation});
      try {
        result = typedArray.getBoolean(0, false);
      } finally {
        // Recycled in finally so the TypedArray is returned even if the read throws.
        typedArray.recycle();
      }
      if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
        result = true;
      }
    }
    return result;
  }

  public static boolean isKitKatOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }
}
