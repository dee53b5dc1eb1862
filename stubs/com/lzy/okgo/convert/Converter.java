// Stand-in for OkGo 3 (com.lzy.okgo): turns the raw OkHttp reply into the callback's type,
// on the worker thread.
package com.lzy.okgo.convert;

import okhttp3.Response;

public interface Converter<T> {

    T convertResponse(Response response) throws Throwable;
}
