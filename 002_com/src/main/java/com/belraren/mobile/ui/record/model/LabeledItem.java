/*
 * Pairs a label string with a value string, plus an enabled flag that starts true.
 */
package com.belraren.mobile.ui.record.model;

public class LabeledItem {
  public String label;
  public String value;
  public boolean enabled;

  public LabeledItem(String label, String value) {
    this.enabled = true;
    this.label = label;
    this.value = value;
  }
}
