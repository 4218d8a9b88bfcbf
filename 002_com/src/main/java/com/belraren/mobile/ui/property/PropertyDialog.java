/*
 * Bottom sheet that lists the user's property items in pages of eight, lets one be selected and
 * applies it to a recording. On construction it observes PropertySelectionManager, asks
 * ShareAdManager to load banners, binds views and fetches items. PropertyItemView cells report
 * taps to the manager, and its notifications reach update here, which sets itemSn and itemName.
 * The use button posts these with recordingId through PropertyApi.launchProperty and, on success,
 * clears the selection and reloads the items. Every request subscription goes into one
 * CompositeDisposable, which dismiss clears.
 */
package com.belraren.mobile.ui.property;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.model.discovery.BannerItem;
import com.belraren.mobile.model.property.Property;
import com.belraren.mobile.ui.ActivityTracker;
import com.belraren.mobile.ui.personal.CustomViewPager;
import com.belraren.mobile.widgets.banner.Banner;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.mobile.widgets.pagegridview.PagerIndicatorView;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.StringUtils;
import app.util.UriRouter;
import app.net.RetrofitClient;
import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import app.core.library.util.EmptyUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PropertyDialog extends Dialog implements Observer {

  /**
   * Items per pager page; with the adapter's four columns this gives two rows per page.
   */
  private final int pageSize = 8;
  private CustomViewPager viewPager;
  private List<Property.PropertyItem> items;
  private TextView titleView;
  private TextView useButton;
  private Banner banner;
  /**
   * itemSn and itemName are set from the latest SelectionInfo in update and emptied when the
   * selection is cleared. useProperty sends itemSn, and the success toast shows itemName.
   */
  private String itemSn;
  private String itemName;
  private String recordingId;
  private PagerIndicatorView pagerIndicator;
  /**
   * Analytics source sent with the use event; it stays "unknown" unless setFromShare is called.
   */
  private String from = "unknown";
  /**
   * Collects every request subscription so that dismiss can dispose of them together.
   */
  private CompositeDisposable disposables = new CompositeDisposable();


  public PropertyDialog(@NonNull Context context, String recordingId) {
    super(context, R.style.DialogStyle);
    setContentView(R.layout.dialog_property);
    this.recordingId = recordingId;
    Window window = getWindow();
    WindowManager.LayoutParams attributes = window.getAttributes();
    attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
    attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    attributes.gravity = Gravity.BOTTOM;
    window.setAttributes(attributes);
    // A dim amount of zero leaves the content behind the sheet undimmed.
    window.setDimAmount(0);

    // Registers before bindViews and loadData, so selections published by cells built later reach
    // update. This includes the adapter's default selection of the first cell, which enables the
    // use button.
    PropertySelectionManager.getInstance().addObserver(this);
    // Only starts banner loading. setupBanner reads whatever list ShareAdManager returns at that
    // moment and shows nothing if it is empty.
    ShareAdManager.getInstance().loadPropertyBanners();
    bindViews();
    loadData();
  }

  /**
   * Posts recording_id and item_sn. On success it toasts the item name, clears the selection,
   * which disables the use button through update, hides the pager and indicator, and reloads the
   * items. On failure it toasts the error message.
   */
  private void useProperty() {
    JSONObject jsonBody = new JSONObject();
    try {
      jsonBody.put("recording_id",recordingId);
      jsonBody.put("item_sn",itemSn);
    } catch (Exception e) {
    }
    RetrofitClient.getRetrofit().create(PropertyApi.class)
        .launchProperty(jsonBody)
        .compose(SchedulerTransformers.observableSchedulers())
        .subscribe(new SingleGeneralObserver<String>() {
          @Override
          public void onError(Throwable e) {
            ToastUtils.onDataSource(e.getMessage());
          }

          @Override
          public void onSubscribe(Disposable d) {
            disposables.add(d);
          }

          @Override
          public void handleValue(String response) {
            // The toast runs before clearSelection, because clearing notifies update, which
            // empties itemName.
            ToastUtils.onDataSource(String.format(PropertyDialog.this.getContext().getString(R.string.property_used), PropertyDialog.this.itemName));
            PropertySelectionManager.getInstance().clearSelection();
            viewPager.setVisibility(View.INVISIBLE);
            pagerIndicator.setVisibility(View.INVISIBLE);
            // Reloading rebuilds the pages through setupViewPager, which makes the pager and
            // indicator visible again.
            loadItems();
          }
        });
  }

  /**
   * After the dialog closes, pending requests are disposed and the selection is reset. Every
   * observer of the shared manager is then removed, this dialog and any remaining cells included,
   * so the singleton keeps no reference to them.
   */
  @Override
  public void dismiss() {
    super.dismiss();
    disposables.clear();
    PropertySelectionManager.getInstance().clearSelection();
    PropertySelectionManager.getInstance().deleteObservers();
  }

  /**
   * Receives the manager's notifications. A SelectionInfo records its item and enables use when
   * its sn is not blank. null, sent by clearSelection, disables use and empties both fields.
   */
  @Override
  public void update(Observable o, Object arg) {
    if (arg != null) {
      try {
        if (arg instanceof PropertySelectionManager.SelectionInfo) {
          itemSn = ((PropertySelectionManager.SelectionInfo) arg).getItemSn();
          itemName = ((PropertySelectionManager.SelectionInfo) arg).getItemName();
        }
        // isNullOrEmptyTrimmed means an sn of only whitespace keeps the button disabled.
        useButton.setEnabled(!StringUtils.isNullOrEmptyTrimmed(itemSn));
      } catch (Exception ignored) {
      }
    } else {
      useButton.setEnabled(false);
      itemSn = "";
      itemName = "";
    }
  }

  protected void bindViews() {
    titleView = findViewById(R.id.title);
    titleView.setOnClickListener(v -> {
      AppAnalytics.logEvent("property_panel_help_click", (Bundle) null);
      new PropertyFAQDialog(getContext()).show();
    });
    useButton = findViewById(R.id.use);
    // Stays disabled until a selection arrives through update.
    useButton.setEnabled(false);
    useButton.setOnClickListener(v -> {
      // Taps that AnimationHelper flags as double clicks are ignored, so one press sends one
      // launch request.
      if (AnimationHelper.isDoubleClick()) return;
      AnimationHelper.playElasticAnimation(v);
      useProperty();

      // The event is logged after useProperty has started the request, with the itemSn current at
      // the time of the tap.
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("propertyid", itemSn);
      AppAnalytics.logEvent("property_panel_use", bundle);
    });
    setupBanner();
  }

  private void setupBanner() {
    banner = findViewById(R.id.banner);
    // Before the banner list is checked, so the indicator gravity is set even when the banner
    // stays hidden.
    banner.setIndicatorGravity(6);
    List<BannerItem> banners = ShareAdManager.getInstance().getPropertyBanners();
    if (EmptyUtils.isEmpty(banners)) {
      return;
    }
    banner.setVisibility(View.VISIBLE);
    banner.setBannerItems(banners).setAutoPlay(true).refresh();

    banner.setOnBannerListener(position -> {
      // Wraps the reported position into the list, for example position 4 with 3 banners becomes
      // item 1.
      position %= banners.size();
      if (banner == null || EmptyUtils.isEmpty(banners))
        return;
      if (AnimationHelper.isDoubleClick()) return;
      BannerItem bannerItem = banners.get(position);
      if (bannerItem != null) {
        UriRouter.open(ActivityTracker.getInstance().getCurrentActivity(), bannerItem.url);
        Bundle bundle = new Bundle();
        bundle.putString("adid", String.valueOf(bannerItem.id));
        AppAnalytics.logEvent("property_panel_ad_click", bundle);
      }
      // The dialog closes after every banner tap that passes the checks, even when the item is
      // null.
      dismiss();
    });

    // Logs an impression with the ad id for each banner position that is shown, wrapped into the
    // list the same way as clicks.
    banner.setOnBannerShowListener(position -> {
      position %= banners.size();
      if (banner == null || EmptyUtils.isEmpty(banners))
        return;
      BannerItem bannerItem = banners.get(position);
      if (bannerItem != null) {
        Bundle bundle = new Bundle();
        bundle.putString("adid", String.valueOf(bannerItem.id));
        AppAnalytics.logEvent("property_panel_ad_show", bundle);
      }
    });
  }

  /**
   * Chainable: true sets the analytics source to "share", false to "home".
   */
  public PropertyDialog setFromShare(boolean isFromShare) {
    from = isFromShare ? "share" : "home";
    return this;
  }

  protected void loadData() {
    loadItems();
  }

  /**
   * Shows the loading overlay and fetches the items; both success and error hide it again. A null
   * or empty result shows the empty view instead of building the pager.
   */
  private void loadItems() {
    showLoading();
    RetrofitClient.getRetrofit().create(PropertyApi.class)
        .fetchItems()
        .compose(SchedulerTransformers.observableSchedulers())
        .subscribe(new SingleGeneralObserver<Property>() {
          @Override
          public void onError(Throwable e) {
            hideLoading();
          }

          @Override
          public void onSubscribe(Disposable d) {
            disposables.add(d);
          }

          @Override
          public void handleValue(Property response) {
            // Replaces items with the latest result; splitIntoPages reads this field.
            items = response.results;
            if (items == null || items.size() <= 0) {
              findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            } else {
              setupViewPager();
            }
            hideLoading();
          }
        });
  }

  /**
   * Looks up the views on every call, so each reload builds a fresh adapter from the current
   * items.
   */
  private void setupViewPager() {
    viewPager = findViewById(R.id.property_view_pager);
    viewPager.setVisibility(View.VISIBLE);
    pagerIndicator = findViewById(R.id.pager_indicator_view);
    PropertyItemAdapter adapter = new PropertyItemAdapter(getContext());
    List<List<Property.PropertyItem>> pages = splitIntoPages();
    adapter.setPages(pages);
    pagerIndicator.setPageCount(pages.size());
    pagerIndicator.setVisibility(View.VISIBLE);
    // Selects the first indicator dot only when there is at least one page.
    if (pages.size() > 0) {
      pagerIndicator.setSelectedPage(0);
    }
    viewPager.setOffscreenPageLimit(1);
    viewPager.setNeedTouchScroll(true);
    viewPager.setAdapter(adapter);
    adapter.notifyDataSetChanged();
    // The registered listener's onPageSelected moves the indicator to the given page. The other two
    // callbacks do nothing.
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        pagerIndicator.setSelectedPage(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  /**
   * Cuts items into consecutive subList views of pageSize each, for example 19 items give the
   * ranges 0–7, 8–15 and 16–18. The pages are views backed by items, not copies.
   */
  private List<List<Property.PropertyItem>> splitIntoPages() {
    List<List<Property.PropertyItem>> pages = new ArrayList<>();
    for (int index = 0; index < items.size(); index += pageSize) {
      int end = Math.min(index + pageSize, items.size());
      pages.add(items.subList(index, end));
    }
    return pages;
  }

  private void showLoading() {
    // The overlay is shown inside load_container, not over the whole dialog.
    LoadingHud.show((ViewGroup) findViewById(R.id.load_container));
  }

  private void hideLoading() {
    LoadingHud.hide((ViewGroup) findViewById(R.id.load_container));
  }
}
