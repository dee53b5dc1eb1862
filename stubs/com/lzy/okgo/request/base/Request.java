// Stand-in for OkGo 3 (com.lzy.okgo): a request being built (url, tag, params) and its run on
// the OkHttp client of OkGo. A null key or value is not added; a param replaces an earlier one of
// the same key unless its flag says false. HTTP 404 and >= 500 go to onError, as in OkGo; a call
// cancelled (OkGo.cancelTag) before its answer reports nothing.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {

    protected String url;
    protected Object tag;
    protected final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        put(key, value, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, int value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, long value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, double value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    private void put(String key, String value, boolean... isReplace) {
        if (key == null || value == null) return;
        boolean replace = isReplace.length == 0 || isReplace[0];
        List<String> values = urlParamsMap.get(key);
        if (values == null) {
            values = new ArrayList<>();
            urlParamsMap.put(key, values);
        }
        if (replace) values.clear();
        values.add(value);
    }

    public String getUrl() {
        return url;
    }

    /** The OkHttp request this builds: method, url and, for body requests, the body. */
    protected abstract okhttp3.Request generateRequest();

    public Call getRawCall() {
        return OkGo.getInstance().getOkHttpClient().newCall(generateRequest());
    }

    public void execute(final Callback<T> callback) {
        final Handler delivery = new Handler(Looper.getMainLooper());
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                Call call;
                try {
                    call = getRawCall();
                } catch (Throwable e) {
                    callback.onError(Response.<T>error(null, e));
                    callback.onFinish();
                    return;
                }
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (!call.isCanceled()) deliverError(delivery, callback, null, e);
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response rawResponse) {
                        int code = rawResponse.code();
                        if (code == 404 || code >= 500) {
                            rawResponse.close();
                            deliverError(delivery, callback, rawResponse,
                                    new IllegalStateException("network error! http response code is 404 or 5xx! (" + code + ")"));
                            return;
                        }
                        final T body;
                        try {
                            body = callback.convertResponse(rawResponse);
                        } catch (Throwable e) {
                            deliverError(delivery, callback, rawResponse, e);
                            return;
                        }
                        final Response<T> success = Response.success(body, rawResponse);
                        delivery.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(success);
                                callback.onFinish();
                            }
                        });
                    }
                });
            }
        });
    }

    private void deliverError(Handler delivery, final Callback<T> callback, okhttp3.Response rawResponse, Throwable e) {
        final Response<T> error = Response.error(rawResponse, e);
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
                callback.onFinish();
            }
        });
    }
}
