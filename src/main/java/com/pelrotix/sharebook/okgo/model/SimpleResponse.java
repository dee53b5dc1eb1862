/*
 * Status-only envelope holding status_code and msg, used by JsonConvert when LzyResponse<Void> is
 * requested so that a reply without a data field still parses.
 */
package com.pelrotix.sharebook.okgo.model;

import com.pelrotix.sharebook.servicemodel.LzyResponse;

import java.io.Serializable;

/**
 * ================================================
 * Description: 简单的返回结果：带一个code和message
 * ================================================
 */
public class SimpleResponse implements Serializable {
    private static final long serialVersionUID = -1477609349345966116L;
    public int status_code;
    public String msg;

    /**
     * Copies code and message into a raw LzyResponse whose data stays null; JsonConvert's Void
     * branch returns this without checking status_code.
     */
    public LzyResponse toLzyResponse() {
        LzyResponse lzyResponse = new LzyResponse();
        lzyResponse.status_code = status_code;
        lzyResponse.msg = msg;
        return lzyResponse;
    }
}
