/*
 * Reads and writes string values in one private SharedPreferences file that every caller shares.
 */
package com.pelrotix.sharebook.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * FileName: SharedClass
 * Description: SharedPreferences 存取
 */
public class SharedClass {

    /**
     * Both methods open this same file name, so a key written by putParam is the one getParam
     * reads.
     */
    private static final String FILE_NAME = "sharebook";

    /**
     * 没有存过的 key 返回 "0"（未登录的标记）。
     */
    public static String getParam(String key, Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "0");
    }

    public static void putParam(String key, String value, Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory copy at once and writes to disk later, so a getParam right
        // after already sees the new value.
        sp.edit().putString(key, value).apply();
    }
}
