/*
 * Process-wide singleton Observable that holds the selected cell's position key and pushes each
 * change to its observers: a SelectionInfo on select, null on clearSelection.
 */
package com.belraren.mobile.ui.property;

import app.util.StringUtils;

import java.util.Observable;

public class PropertySelectionManager extends Observable {
  /**
   * Holder idiom: class initialization creates the instance on the first getInstance call.
   */
  private static class InstanceHolder {
    private static final PropertySelectionManager INSTANCE = new PropertySelectionManager();
  }

  public class SelectionInfo {
    private String itemName;
    private String itemSn;
    private String position;

    public SelectionInfo(String position, String itemSn, String itemName) {
      this.position = position;
      this.itemSn = itemSn;
      this.itemName = itemName;
    }

    public String getPosition() {
      return position;
    }

    public String getItemName() {
      return itemName;
    }

    public String getItemSn() {
      return itemSn;
    }

  }

  private String lastPosition = "";

  public static PropertySelectionManager getInstance() {
    return PropertySelectionManager.InstanceHolder.INSTANCE;
  }

  /**
   * Ignores a blank position or sn and any repeat of the current position, so tapping a cell that
   * is already selected publishes nothing. For example, two calls of select("012", ...) notify
   * only once.
   */
  public void select(String position, String itemSn, String itemName) {
    if (StringUtils.isNullOrEmptyTrimmed(position) || StringUtils.isNullOrEmptyTrimmed(itemSn))
      return;
    if (lastPosition.equals(position))
      return;
    lastPosition = position;
    notifyChange(new SelectionInfo(lastPosition, itemSn, itemName));
  }

  private PropertySelectionManager() {

  }

  public void clearSelection() {
    lastPosition = "";
    notifyChange(null);
  }

  private void notifyChange(SelectionInfo selectionInfo) {
    // setChanged must come first, or notifyObservers sends nothing.
    setChanged();
    notifyObservers(selectionInfo);
  }
}
