/*
 * Builds Retrofit reply converters that decrypt each raw body with the key given to create, then
 * let Gson map the JSON to the method's declared result type. One factory holds one key, so a
 * reply can only be read by a factory made with the key its request was encrypted under. Tools.api
 * therefore builds a new Retrofit for each request.
 */
package com.aldetia.artplatform.ui.utils;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter for the app API: the reply body is Base64(AES(json)) under this request's key;
 * it is decrypted and then mapped by Gson to the call's result type.
 */
public class CustomGsonConverterFactory extends Converter.Factory {
    private final String key;

    private CustomGsonConverterFactory(String key) {
        this.key = key;
    }

    public static CustomGsonConverterFactory create(String key) {
        return new CustomGsonConverterFactory(key);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        // Applies to every method of the API, whatever its annotations, so a reply that is not
        // encrypted fails in decrypt.
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws java.io.IOException {
                try {
                    // body.string() reads the whole reply into memory. A decrypt failure surfaces
                    // as the IllegalStateException thrown by EncryptUtils, and close runs either
                    // way.
                    return new Gson().fromJson(EncryptUtils.decrypt(key, body.string()), type);
                } finally {
                    body.close();
                }
            }
        };
    }
}
