package com.belraren.mobile.arch;

import com.belraren.library.http.response.GeneralResponse;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import app.net.RetrofitClient;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Builds an implementation of an Api interface whose methods return ApiCall: each call goes to
 * the method of the same name and parameters in the Retrofit service interface, whose
 * GeneralResponse is validated and unwrapped to its data.
 */
public class RepositoryBuilder {

    public static class Builder {
        private Class<?> apiClass;
        private Class<?> serviceClass;

        public Builder setApiClass(Class<?> apiClass) {
            this.apiClass = apiClass;
            return this;
        }

        public Builder setServiceClass(Class<?> serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }

        public Object build() {
            final Object service = RetrofitClient.getRetrofit().create(serviceClass);
            return Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[]{apiClass}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                Method target = serviceClass.getMethod(method.getName(), method.getParameterTypes());
                @SuppressWarnings("unchecked")
                Observable<GeneralResponse<Object>> source = (Observable<GeneralResponse<Object>>) target.invoke(service, args);
                return new ApiCall<>(source
                        .map(response -> {
                            response.validate();
                            return response.data;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()));
            });
        }
    }
}
