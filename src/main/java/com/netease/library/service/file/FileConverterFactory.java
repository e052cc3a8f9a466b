/*
 * Factory that lets Retrofit return a File from a call by supplying FileConverter.
 */
package com.netease.library.service.file;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class FileConverterFactory extends Converter.Factory {

    public static FileConverterFactory create() {
        return new FileConverterFactory();
    }

    private FileConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, File> responseBodyConverter(Type type,
                                                               Annotation[] annotations, Retrofit retrofit) {
        // Only an exact File.class return type is handled; returning null tells Retrofit to ask
        // the next registered factory.
        if (type == null || type != File.class) {
            return null;
        }
        return new FileConverter();
    }
}
