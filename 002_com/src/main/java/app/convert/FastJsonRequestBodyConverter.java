/*
 * Serializes an outgoing Retrofit body to JSON bytes, using the SerializeConfig handed down by the
 * factory, and labels the body as UTF-8 JSON.
 */
package app.convert;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class FastJsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private SerializeConfig serializeConfig;

    FastJsonRequestBodyConverter(SerializeConfig serializeConfig) {
        this.serializeConfig = serializeConfig;
    }

    @Override public RequestBody convert(T source) throws IOException {
        // The whole object is serialized into one byte array before the request body is created.
        return RequestBody.create(JSON_MEDIA_TYPE, JSON.toJSONBytes(source, serializeConfig));
    }
}
