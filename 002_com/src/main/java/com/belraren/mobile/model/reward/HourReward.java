package com.belraren.mobile.model.reward;

/**
 * Holds a gold amount and a remaining count; toString prints both.
 */
public class HourReward {

  public int gold;
  public int remaining;

  @Override
  public String toString() {
    return "HourReward{" +
        "gold=" + gold +
        ", remaining=" + remaining +
        '}';
  }
}
