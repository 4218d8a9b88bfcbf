package app.repository;

import com.alibaba.fastjson.JSON;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.main.SystemConfig;
import com.belraren.mobile.ui.main.event.SystemConfigUpdatedEvent;
import com.belraren.mobile.ui.main.api.SystemConfigApi;

import app.net.RetrofitClient;
import app.util.ConfigManager;

import io.reactivex.i0;
import io.reactivex.t0.g_2;
import io.reactivex.t0.o;

import org.greenrobot.eventbus.c_2;

public class SystemConfigRepository {
    /**
     * This call is not retried.
     */
    public i0<SystemConfig> fetchSystemConfig() {
        return RetrofitClient.getRetrofit().create(SystemConfigApi.class).fetchSystemConfig().h(new o() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return SystemConfigRepository.this.unwrapConfig((GeneralResponse) obj);
            }
        }).d(new g_2() {
            @Override
            public final void accept(Object obj) {
                SystemConfigRepository.applyConfig((SystemConfig) obj);
            }
        });
    }

    private SystemConfig unwrapConfig(GeneralResponse generalResponse) throws Exception {
        generalResponse.validate();
        return (SystemConfig) generalResponse.data;
    }

    /**
     * A null config is ignored. The config is saved before the share settings are applied, and the
     * update event is created last, after both.
     */
    private static void applyConfig(SystemConfig systemConfig) {
        if (systemConfig == null) {
            return;
        }
        ConfigManager.getInstance().saveConfig(JSON.toJSONString(systemConfig));
        ConfigManager.getInstance().applyShareSettings();
        c_2.f().c(new SystemConfigUpdatedEvent());
    }
}
