package app.network.download;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.y.f_2;
import retrofit2.y.w;
import retrofit2.y.y;

/**
 * Retrofit service whose only call returns the raw response body as an Observable.
 */
public interface DownloadService {
  @w
  @f_2
  Observable<ResponseBody> download(@y String path);
}
