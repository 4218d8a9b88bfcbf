/*
 * Remembers marked keys and uses them to turn a verdict of 1 or 2 into 2, once per marking.
 */
package app.util;

import java.util.HashSet;
import java.util.Set;

public class KeyRegistry {

    private static class InstanceHolder {
        private static KeyRegistry INSTANCE = new KeyRegistry();
    }

    public static KeyRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Set<String> keys = new HashSet<>();

    /**
     * Other verdicts pass through unchanged. Example: after markKey("a"), consume(1,"a") returns 2
     * and forgets "a", so the next consume(1,"a") returns 1.
     */
    public int consume(int newVerdict, String key) {
        if (newVerdict == 1 || newVerdict == 2) {
            if (keys.contains(key)) {
                keys.remove(key);
                newVerdict = 2;
            } else {
                newVerdict = 1;
            }
        }
        return newVerdict;
    }

    public void markKey(String key) {
        keys.add(key);
    }
}
