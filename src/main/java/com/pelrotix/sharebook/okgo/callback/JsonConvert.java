/*
 * Converts an OkHttp response body into the object type T for OkGo's Converter interface, with
 * JSON read through a Gson JsonReader and Convert.fromJson. convertResponse settles the target
 * type: an explicit Type, an explicit Class, or the type argument a subclass fixes for T. It then
 * sends the response to one of three parsers by the kind of that type. parseClass handles String,
 * JSONObject and JSONArray directly. parseParameterizedType unwraps the LzyResponse envelope,
 * building a Void-typed result through SimpleResponse and throwing when status_code is not 200.
 */
package com.pelrotix.sharebook.okgo.callback;

import android.util.Log;

import com.pelrotix.sharebook.okgo.model.SimpleResponse;
import com.pelrotix.sharebook.okgo.utils.Convert;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ================================================
 * Description: 这里用GSON实现，可以替换成自己熟悉的解析库
 * ================================================
 */
public class JsonConvert<T> implements Converter<T> {

    /**
     * Target type; set by the Type constructor, or filled in from the generic superclass on the
     * first convertResponse call and reused after that.
     */
    private Type type;
    /**
     * Set only by the Class constructor; when present, convertResponse goes straight to parseClass
     * and never fills type.
     */
    private Class<T> clazz;

    /**
     * Works only through a subclass that fixes T, e.g. new JsonConvert<LzyResponse<Foo>>(){}. A
     * direct instance has Object as its superclass, so the ParameterizedType cast in
     * convertResponse throws ClassCastException.
     */
    public JsonConvert() {
    }

    /**
     * 这里必须使 T 是具体的，不能是泛型 T
     */
    public JsonConvert(Type type) {
        this.type = type;
    }

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {

        if (type == null) {
            if (clazz == null) {
                // 获取泛型的Class对象
                Type genType = getClass().getGenericSuperclass();
                // For a subclass of JsonConvert<LzyResponse<Foo>>, the first actual argument is
                // LzyResponse<Foo>. This is cached in type, so later calls skip the reflection.
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            } else {
                return parseClass(response, clazz);
            }
        }

        // LzyResponse<Foo> and List<Foo> take the parameterized path, a plain Foo takes
        // parseClass, and other Type kinds such as arrays fall to parseType.
        if (type instanceof ParameterizedType) {
            return parseParameterizedType(response, (ParameterizedType) type);
        } else if (type instanceof Class) {
            return parseClass(response, (Class<?>) type);
        } else {
            return parseType(response, type);
        }

    }

    /**
     * 针对返回数据格式是class的解析
     */
    private T parseClass(Response response, Class<?> rawType) throws Exception {
        // An absent class or body yields null rather than an exception, so callers must handle a
        // null result.
        if (rawType == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        // The reader is created up front but used only in the Gson branch; the other three
        // branches read the whole body as text instead.
        JsonReader jsonReader = new JsonReader(body.charStream());

        T data = null;

        if (rawType == String.class) {
            // ResponseBody.string() consumes and closes the body, so these branches need no
            // explicit close.
            data = (T) body.string();
        } else if (rawType == JSONObject.class) {
            data = (T) new JSONObject(body.string());
        } else if (rawType == JSONArray.class) {
            data = (T) new JSONArray(body.string());
        } else {
            data = Convert.fromJson(jsonReader, rawType);
            // The Gson branch reads through the reader, so the response is closed by hand once
            // parsing ends.
            response.close();
        }

        return data;
    }


    /**
     * 针对返回数据格式是 class，但是又有描述范型的解析
     */
    private T parseType(Response response, Type type) throws Exception {
        if (type == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        T data = Convert.fromJson(jsonReader, type);
        // Closed after parsing, like every Gson path here, so the connection is released before
        // the result is returned.
        response.close();
        return data;
    }

    /**
     * 针对返回数据格式是List<class>的解析
     */
    private T parseParameterizedType(Response response, ParameterizedType type) throws Exception {
        if (type == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());

        Type rawType = type.getRawType();                     // 判断嵌套第一层
        Type typeArgument = type.getActualTypeArguments()[0]; // 判断嵌套第二层

        // Any other generic shape, e.g. List<Foo>, is parsed as-is with no status check.
        if (rawType != LzyResponse.class) {
            //不是默认的格式
            T data = Convert.fromJson(jsonReader, type);
            response.close();
            return data;
        } else {
            // LzyResponse<Void> means the server sends no data field. Parsing as SimpleResponse
            // and converting yields an LzyResponse with data left null.
            if (typeArgument == Void.class) {
                SimpleResponse simpleResponse = Convert.fromJson(jsonReader, SimpleResponse.class);
                response.close();
                return (T) simpleResponse.toLzyResponse();
            } else {
                T data = null;
                Log.i("sad","===================="+ String.valueOf(response.code()));
                LzyResponse lzyResponse =  Convert.fromJson(jsonReader, type);
                response.close();
                int code = lzyResponse.status_code;
                // Example: status_code 404 with msg "not found" throws
                // IllegalStateException("错误代码：404，错误信息：not found"). This propagates out of
                // convertResponse, and the response is already closed.
                if (code != 200) {
                    throw new IllegalStateException("错误代码：" + code + "，错误信息：" + lzyResponse.msg);
                } else {
                    data = (T) lzyResponse;
                }
                return data;
            }
        }
    }
}
