/*
 * Retrofit GET to a full URL; @Streaming streams the body instead of buffering it.
 */
package app.network.download;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {
  @Streaming
  @GET
  Observable<ResponseBody> download(@Url String path);
}
