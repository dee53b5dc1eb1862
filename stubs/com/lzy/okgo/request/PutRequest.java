// Stand-in for OkGo 3 (com.lzy.okgo): a PUT request, params in the body.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

public class PutRequest<T> extends BodyRequest<T, PutRequest<T>> {

    public PutRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest() {
        return new okhttp3.Request.Builder().url(url).put(generateRequestBody()).tag(tag).build();
    }
}
