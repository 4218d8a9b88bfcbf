/*
 * Adapts the raw value hook to a typed onResponse by casting each value to GeneralResponse.
 */
package app.net.callback;

import com.belraren.library.http.response.GeneralResponse;

public interface GeneralDataCallback<T> extends DataCallback {
    void onResponse(GeneralResponse<T> response);

    @SuppressWarnings("unchecked")
    @Override
    default void onValue(Object response) {
        onResponse((GeneralResponse<T>) response);
    }
}
