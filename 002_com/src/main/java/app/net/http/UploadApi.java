/*
 * Retrofit declaration of a PUT to a full URL given for each call, sending the body and a
 * caller-chosen Cache-Control header.
 */
package app.net.http;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface UploadApi {
    @PUT
    Observable<ResponseBody> upload(@Url String url, @Body RequestBody image, @Header("Cache-Control") String cacheControl);
}
