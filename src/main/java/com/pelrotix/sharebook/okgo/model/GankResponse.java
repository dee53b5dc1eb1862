/*
 * Generic serializable wrapper that pairs an error flag with a results payload of type T.
 */
package com.pelrotix.sharebook.okgo.model;

import java.io.Serializable;

/**
 * desc   : 干货网络返回的结果
 */
public class GankResponse<T> implements Serializable {

    private static final long serialVersionUID = -686453405647539973L;

    public boolean error;
    public T         results;
}
