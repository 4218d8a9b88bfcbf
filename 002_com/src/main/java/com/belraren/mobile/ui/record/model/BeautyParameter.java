/*
 * Carries nine integer beauty settings for recording (skin smoothing, whitening, rosiness, face
 * thinning, eye enlarging, jaw shrinking, face narrowing, contrast and saturation) as a
 * serializable value object. Each field starts from its matching class constant and is read and
 * replaced only through the getter and setter pairs. The setters store any int without clamping or
 * validation.
 */
package com.belraren.mobile.ui.record.model;

import java.io.Serializable;

/**
 * 美颜参数类
 */

public class BeautyParameter implements Serializable {
  /**
   * Fixed so that serialized instances stay readable while the class changes compatibly; changing
   * it makes previously serialized objects fail to deserialize.
   */
  private static final long serialVersionUID = -8758293011488943406L;

  /**
   * 磨皮度(默认值20)
   */
  private int mSmoothValue = DEFAULT_SMOOTH;
  /**
   * 美白度
   */
  private int mWhitenValue = DEFAULT_WHITEN;
  /**
   * 红润度
   */
  private int mReddenValue = DEFAULT_REDDEN;

  /**
   * 瘦脸
   */
  private int mThinFaceValue = DEFAULT_THIN_FACE;

  /**
   * 大眼
   */
  private int mBigEyeValue = DEFAULT_BIG_EYE;
  /**
   * 缩下巴
   */
  private int mShrinkJawValue = DEFAULT_JAW;
  /**
   * 窄脸
   */
  private int mNarrowFaceValue = DEFAULT_NARROW_FACE;
  /**
   * 对比度
   */
  private int mContrastValue = DEFAULT_CONTRAST;
  /**
   * 饱和度
   */
  private int mSaturationValue = DEFAULT_SATURATION;

  /**
   * 磨皮默认值
   */
  private static final int DEFAULT_SMOOTH = 20;
  /**
   * 美白默认值
   */
  private static final int DEFAULT_WHITEN = 30;

  /**
   * The instance fields above refer to these constants before their declaration, which Java allows
   * because static constants exist before any instance is created; narrow face, contrast and
   * saturation start at 0.
   */
  private static final int DEFAULT_REDDEN = 7;
  private static final int DEFAULT_THIN_FACE = 30;
  private static final int DEFAULT_BIG_EYE = 8;
  private static final int DEFAULT_JAW = 2;
  private static final int DEFAULT_NARROW_FACE = 0;
  private static final int DEFAULT_CONTRAST = 0;
  private static final int DEFAULT_SATURATION = 0;

  public int getBigEyeValue() {
    return this.mBigEyeValue;
  }

  public int getContrastValue() {
    return this.mContrastValue;
  }

  public int getNarrowFaceValue() {
    return this.mNarrowFaceValue;
  }

  public int getReddenValue() {
    return this.mReddenValue;
  }

  public int getSaturationValue() {
    return this.mSaturationValue;
  }

  public int getShrinkJawValue() {
    return this.mShrinkJawValue;
  }

  public int getSmoothValue() {
    return this.mSmoothValue;
  }

  public int getThinFaceValue() {
    return this.mThinFaceValue;
  }

  public int getWhitenValue() {
    return this.mWhitenValue;
  }

  /**
   * Like every setter here, stores the value as given: negative or out-of-range numbers are
   * accepted and reach whoever reads the getter.
   */
  public void setBigEyeValue(int value) {
    this.mBigEyeValue = value;
  }

  public void setContrastValue(int value) {
    this.mContrastValue = value;
  }

  public void setNarrowFaceValue(int value) {
    this.mNarrowFaceValue = value;
  }

  public void setReddenValue(int value) {
    this.mReddenValue = value;
  }

  public void setSaturationValue(int value) {
    this.mSaturationValue = value;
  }

  public void setShrinkJawValue(int value) {
    this.mShrinkJawValue = value;
  }

  public void setSmoothValue(int value) {
    this.mSmoothValue = value;
  }

  public void setThinFaceValue(int value) {
    this.mThinFaceValue = value;
  }

  public void setWhitenValue(int value) {
    this.mWhitenValue = value;
  }
}
