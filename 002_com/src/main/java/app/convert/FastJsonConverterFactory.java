/*
 * Supplies Retrofit with fastjson-based body converters. Responses are parsed into whatever Java
 * type the service method declares. Request bodies are serialized with the SerializeConfig fixed
 * when the factory is built. Both methods return a converter for any type, so once this factory is
 * registered it handles every body, and Retrofit never falls through to factories added after it.
 */
package app.convert;

import com.alibaba.fastjson.serializer.SerializeConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class FastJsonConverterFactory extends Converter.Factory {
    private final SerializeConfig serializeConfig;

    private FastJsonConverterFactory(SerializeConfig serializeConfig) {
        // A null config is rejected here, so create(null) fails at build time rather than on the
        // first request.
        if (serializeConfig == null) throw new NullPointerException("com.alibaba.fastjson.serializer.SerializeConfig is null." + "Forgot to add fastjson in your project?");
        this.serializeConfig = serializeConfig;
    }

    public static FastJsonConverterFactory createDefault() {
        return create(SerializeConfig.getGlobalInstance());
    }

    /**
     * Create an instance using the supplied {@link SerializeConfig} for serialization.
     */
    public static FastJsonConverterFactory create(SerializeConfig serializeConfig) {
        return new FastJsonConverterFactory(serializeConfig);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The response side takes only the target type and ignores serializeConfig.
        return new FastJsonResponseBodyConverter<>(type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new FastJsonRequestBodyConverter<>(serializeConfig);
    }
}
