/*
 * Reads the pending counter through takeValue and stores it back, putting 13 in place of zero.
 */
package app.util;

public class RecordTaskHelper {
    public static void ensureDefaultCount() {
        int count = PendingCounter.getInstance().takeValue();
        if (count == 0) {
            count = 13;
        }
        PendingCounter.getInstance().setValue(count);
    }
}
