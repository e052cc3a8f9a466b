/*
 * Factory that gives Retrofit a JsonResultConverter for calls declared to return JSONObject.
 */
package com.netease.library.service.json;

import com.alibaba.fastjson.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonResultConverterFactory extends Converter.Factory {

    public static JsonResultConverterFactory create() {
        return new JsonResultConverterFactory();
    }

    private JsonResultConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, JSONObject> responseBodyConverter(Type type,
                                                                     Annotation[] annotations, Retrofit retrofit) {
        // Any other type returns null so Retrofit falls through to the next factory; the accepted
        // type is passed on to the converter.
        if (type == null || type != JSONObject.class) {
            return null;
        }
        return new JsonResultConverter(type);
    }
}
