// Stand-in for OkGo 3 (com.lzy.okgo): a POST request, params in the body.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest() {
        return new okhttp3.Request.Builder().url(url).post(generateRequestBody()).tag(tag).build();
    }
}
