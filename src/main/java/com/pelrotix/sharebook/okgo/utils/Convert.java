/*
 * Thin wrapper that reads a JSON stream into the given type with one shared Gson instance.
 */
package com.pelrotix.sharebook.okgo.utils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * ================================================
 * Description: Gson 解析，JsonConvert 用
 * ================================================
 */
public class Convert {

    /**
     * Gson instances are thread-safe, so one static copy serves all calls.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(JsonReader reader, Type typeOfT) {
        return gson.fromJson(reader, typeOfT);
    }
}
