package app.error;

import com.belraren.library.http.exception.ForceUpdateException;

import org.greenrobot.eventbus.c_2;

import app.event.model.ForceUpdateEvent;

public class ForceUpdateNotifier {
    /**
     * Posts a fresh ForceUpdateEvent. The event carries no data from the exception.
     */
    public static void postForceUpdateEvent(ForceUpdateException e) {
        c_2.f().c(new ForceUpdateEvent());
    }
}
