/*
 * Gives Retrofit its converters: requests and responses go through Fastjson's Retrofit factory,
 * except a response declared as a plain String.
 */
package cn.rentero.quan.retrofit;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * JSON bodies through Fastjson, which fills the DTOs through their setters; a String answer is
 * taken as plain text.
 */
public final class ConverterFactory extends Converter.Factory {
    private final Retrofit2ConverterFactory json = Retrofit2ConverterFactory.create();

    public static ConverterFactory create() {
        return new ConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only the raw String class matches here; ResponseDTO<String> is a parameterized type and
        // still goes through JSON. Reading the body with string() keeps uploadLog's "1" from being
        // parsed as JSON.
        if (type == String.class) {
            return ResponseBody::string;
        }
        return json.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return json.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
