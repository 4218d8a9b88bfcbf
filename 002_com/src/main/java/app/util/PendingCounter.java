/*
 * Process-wide counter, created lazily through a holder class. One side sets the value and another
 * reads it once with takeValue, which returns it and resets it to 0.
 */
package app.util;

import androidx.annotation.VisibleForTesting;

public class PendingCounter {

  private int value = 0;

  private static class Holder{
    private static PendingCounter INSTANCE = new PendingCounter();
  }
  public static PendingCounter getInstance(){
    return Holder.INSTANCE;
  }

  private void resetValue(){
    this.value = 0;
  }

  public void setValue(int value){
    this.value = value;
  }
  /**
   * 取该数，并重置所有数统计
   */
  public int takeValue(){
    int retValue = value;
    resetValue();

    return retValue;
  }

  @VisibleForTesting
  public void release(){
    // After this call, getInstance returns null.
    PendingCounter.Holder.INSTANCE = null;
  }
}
