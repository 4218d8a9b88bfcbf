/*
 * Fetches the system config, validates it, and on success stores it as JSON through ConfigManager,
 * applies its share settings and posts SystemConfigUpdatedEvent on the default EventBus. A failed
 * response skips all three steps, and the call has no retry or scheduler.
 */
package app.repository;

import com.alibaba.fastjson.JSON;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.main.SystemConfig;
import com.belraren.mobile.ui.main.event.SystemConfigUpdatedEvent;
import com.belraren.mobile.ui.main.api.SystemConfigApi;

import app.net.RetrofitClient;
import app.util.ConfigManager;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.greenrobot.eventbus.EventBus;

public class SystemConfigRepository {
    public Single<SystemConfig> fetchSystemConfig() {
        return RetrofitClient.getRetrofit().create(SystemConfigApi.class).fetchSystemConfig().map(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return SystemConfigRepository.this.unwrapConfig((GeneralResponse) obj);
            }
        }).doOnSuccess(new Consumer() {
            @Override
            public final void accept(Object obj) {
                SystemConfigRepository.applyConfig((SystemConfig) obj);
            }
        });
    }

    /**
     * validate() must pass before data is cast and handed on.
     */
    private SystemConfig unwrapConfig(GeneralResponse generalResponse) throws Exception {
        generalResponse.validate();
        return (SystemConfig) generalResponse.data;
    }

    private static void applyConfig(SystemConfig systemConfig) {
        if (systemConfig == null) {
            return;
        }
        // Saves first, then applies the share settings, and posts the event only after both calls
        // return. A null config skips all three.
        ConfigManager.getInstance().saveConfig(JSON.toJSONString(systemConfig));
        ConfigManager.getInstance().applyShareSettings();
        EventBus.getDefault().post(new SystemConfigUpdatedEvent());
    }
}
