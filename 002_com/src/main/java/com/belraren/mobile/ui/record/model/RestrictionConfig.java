/*
 * Serializable set of three flags marking music, prop and place as restricted; each starts false.
 */
package com.belraren.mobile.ui.record.model;

import java.io.Serializable;

/**
 * 限制保护配置
 */
public class RestrictionConfig implements Serializable {
  public boolean isMusicRestricted = false;
  public boolean isPropRestricted = false;
  public boolean isPlaceRestricted = false;
  private static final long serialVersionUID = -2687123363909511261L;
}
