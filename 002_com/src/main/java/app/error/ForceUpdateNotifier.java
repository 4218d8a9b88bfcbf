/*
 * Turns a force-update exception into a new ForceUpdateEvent on the default EventBus; nothing from
 * the exception is carried along.
 */
package app.error;

import com.belraren.library.http.exception.ForceUpdateException;

import org.greenrobot.eventbus.EventBus;

import app.event.model.ForceUpdateEvent;

public class ForceUpdateNotifier {
    public static void postForceUpdateEvent(ForceUpdateException e) {
        EventBus.getDefault().post(new ForceUpdateEvent());
    }
}
