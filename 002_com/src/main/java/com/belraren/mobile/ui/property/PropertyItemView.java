/*
 * Grid cell for one property item that shows its image, name and expiry and mirrors selection
 * through the shared PropertySelectionManager. setSelected toggles the check mark and publishes or
 * clears the selection under a position key built from the page, row and column. update hides the
 * mark whenever another key or null is published, so other observing cells drop their mark. Expiry
 * runs on a per-cell CountDownTimer that rewrites the time text each second and is cancelled on
 * new data or on detach.
 */
package com.belraren.mobile.ui.property;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.mobile.model.property.Property;
import com.belraren.shortvideo.R;

import app.util.TimeUtils;

import java.util.Observable;
import java.util.Observer;

import javax.annotation.Nullable;

public class PropertyItemView extends LinearLayout implements Observer {

  private Context context;
  private View rootView;
  private View selectedMark;
  private Property.PropertyItem item;
  private int pageIndex;
  private int row;
  private int column;
  private CountDownTimer countDownTimer;
  /**
   * Tick period in milliseconds, so the text is rewritten once per second.
   */
  private final int countDownInterval = 1000;

  public PropertyItemView(Context context) {
    super(context);
    this.context = context;
    inflateView();
    // Registers with the shared manager here. Cells are removed on detach and re-added on attach,
    // and also by deleteObservers, which PropertyDialog calls on dismiss.
    PropertySelectionManager.getInstance().addObserver(this);
  }

  /**
   * The key is the three numbers joined as text, for example page 0, row 1, column 2 gives "012";
   * the manager and the other cells compare these keys.
   */
  private String getPosition() {
    return String.valueOf(pageIndex) + String.valueOf(row) + String.valueOf(column);
  }

  /**
   * Registers again after a detach. java.util.Observable skips an observer it already holds, so
   * the constructor's registration is not doubled.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    PropertySelectionManager.getInstance().addObserver(this);
  }

  /**
   * Stops receiving selection changes and stops the countdown, so a cell the pager removes keeps
   * no timer running.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    PropertySelectionManager.getInstance().deleteObserver(this);
    cancelCountDown();
  }

  /**
   * Cancels any earlier countdown before switching items, then fills in the image, name and expiry
   * text.
   */
  public void setData(Property.PropertyItem item) {
    cancelCountDown();
    this.item = item;
    SimpleDraweeView draweeView = findViewById(R.id.property_img);
    ImageLoaderHelper.getLoader().displayImage(
        this.item.item_img,
        draweeView, new ImageOptions(), new BaseControllerListener<ImageInfo>() {
          @Override
          public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            if (imageInfo == null) {
              return;
            }
            if (imageInfo.getHeight() == 0) {
              return;
            }

            // Scales the width to the layout height by the image's aspect ratio, for example a
            // 200x100 image in a 40 px high view gets width 80. The early returns above skip
            // missing info and a zero height, which would divide by zero.
            float ratio = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();
            ViewGroup.LayoutParams layoutParams = draweeView.getLayoutParams();
            layoutParams.width = (int) (layoutParams.height * ratio);
            draweeView.setLayoutParams(layoutParams);
          }

        }
    );

    TextView itemNameTextView = findViewById(R.id.item_name);
    // item_name is a String, so a null name shows as "null" instead of throwing.
    itemNameTextView.setText(String.valueOf(this.item.item_name));

    updateExpireTime();
  }

  public void setPosition(int pageIndex, int row, int column) {
    this.pageIndex = pageIndex;
    this.row = row;
    this.column = column;
  }

  /**
   * The null check skips everything before inflateView has set the mark. Selecting publishes this
   * cell's key, sn and name; deselecting clears the whole selection, which also empties the
   * dialog's fields.
   */
  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    if (selectedMark != null) {
      selectedMark.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
      if (selected) {
        PropertySelectionManager.getInstance().select(getPosition(), String.valueOf(item.item_sn),
            item.item_name);
      } else {
        PropertySelectionManager.getInstance().clearSelection();
      }
    }
  }

  @Override
  public void update(Observable o, Object arg) {
    // A SelectionInfo for another position hides this cell's mark, and null (cleared selection)
    // hides every mark. The view's selected state is cleared along with the mark.
    if (arg != null) {
      try {
        if (arg instanceof PropertySelectionManager.SelectionInfo) {
          if (!((PropertySelectionManager.SelectionInfo) arg).getPosition().equals(getPosition())) {
            // 非当前选中位置取消选中
            selectedMark.setVisibility(View.INVISIBLE);
            // super.setSelected is called so this change is not published back to the manager,
            // which would clear the new selection.
            super.setSelected(false);
          }
        }
      } catch (Exception ignored) {

      }
    } else {
      // 取消选中状态
      selectedMark.setVisibility(View.INVISIBLE);
      super.setSelected(false);
    }
  }

  private void cancelCountDown() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
  }

  /**
   * expire_ts is in seconds. Zero means the item never expires, a past time shows the expired
   * text, and otherwise a timer runs for the remaining milliseconds. For example, an expire_ts 90
   * s ahead gives diff 90000 and a tick every 1000 ms.
   */
  private void updateExpireTime() {
    TextView timeView = findViewById(R.id.item_time);
    if (item.expire_ts == 0) {
      // never out of date
      timeView.setText(R.string.property_status_never_out_of_date);
    } else {
      long diff = item.expire_ts * 1000L - System.currentTimeMillis();
      if (diff < 0) {
        timeView.setText(R.string.property_status_out_of_date);
      } else {
        countDownTimer = new CountDownTimer(diff, countDownInterval){

          @Override
          public void onTick(long millisUntilFinished) {
            // Each tick recomputes the remaining time from the clock instead of using
            // millisUntilFinished, and switches to the expired text once that time is negative.
            long secondDiff = item.expire_ts * 1000L - System.currentTimeMillis();
            if (secondDiff < 0) {
              String outOfDateText = context.getString(R.string.property_status_out_of_date);
              timeView.setText(outOfDateText);
              cancelCountDown();
            } else {
              setColoredText(R.id.item_time,TimeUtils.formatDuration(secondDiff), R.string.property_status_time_count_down);
            }
          }

          @Override
          public void onFinish() {
          }
        };
        countDownTimer.start();
      }
    }
  }

  /**
   * Inflates item_property into this view itself, so findViewById on the cell finds its children;
   * setSelected relies on the selectedMark set here.
   */
  public void inflateView() {
    rootView = LayoutInflater.from(context).inflate(R.layout.item_property, this);
    selectedMark = rootView.findViewById(R.id.item_selected);
  }

  /**
   * Shows the duration in one color followed by the resource text in another, the same way
   * PropertyFAQDialog builds its entries. A failed view lookup is swallowed by the catch.
   */
  private void setColoredText(int id, String data, int resId) {
    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#feffcf"));
    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#9b9b9b"));
    SpannableString title = new SpannableString(data);
    title.setSpan(foregroundColorSpan2, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    SpannableString message = new SpannableString(getContext().getString(resId));
    message.setSpan(foregroundColorSpan1, 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    try {
      TextView textView = findViewById(id);
      textView.setText(TextUtils.concat(title, message));
    } catch (Exception ignored) {

    }
  }

}
