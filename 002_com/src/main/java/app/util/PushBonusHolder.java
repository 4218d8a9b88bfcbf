/*
 * Holds at most one pending push bonus in a singleton until a listener claims it.
 */
package app.util;

import com.belraren.mobile.push.BonusListener;
import com.belraren.mobile.push.PushBonus;

public class PushBonusHolder {

    private static class InstanceHolder {
        private static PushBonusHolder INSTANCE = new PushBonusHolder();
    }

    private PushBonus pushBonus;

    public static PushBonusHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setPushBonus(PushBonus pushBonus) {
        this.pushBonus = pushBonus;
    }

    public void applyPendingBonus(BonusListener bonusListener) {
        if (bonusListener == null) {
            return;
        }
        // Delivered once: the first non-null listener gets the bonus, and then it is cleared. A
        // null listener leaves it pending, and a new setPushBonus overwrites one not yet claimed.
        if (pushBonus != null) {
            bonusListener.onBonus(pushBonus);
            pushBonus = null;
        }
    }
}
