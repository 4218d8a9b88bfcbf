/*
 * Parses a Retrofit response body as JSON into the Java type captured when the factory built this
 * converter.
 */
package app.convert;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Type javaType;

    FastJsonResponseBodyConverter(Type javaType) {
        this.javaType = javaType;
    }

    @Override public T convert(ResponseBody value) throws IOException {
        // string() buffers the entire body in memory and closes it.
        return JSON.parseObject(value.string(), javaType);
    }
}
