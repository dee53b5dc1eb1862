/*
 * Generic response envelope with a status code, a message and a typed data payload. JsonConvert
 * parses into it and rejects non-200 codes.
 */
package com.pelrotix.sharebook.servicemodel;

import java.io.Serializable;

public class LzyResponse<T> implements Serializable {

    /**
     * status_code: 返回码
     * msg: 消息提示
     * data: 接口返回的数据
     */

    private static final long serialVersionUID = 5213230387175987834L;
    /**
     * JsonConvert throws IllegalStateException unless this equals 200, so any instance a caller
     * receives from it carries 200.
     */
    public int status_code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        // Multi-line form for log output; data prints through its own toString.
        return "LzyResponse{" +
                "\n\tcode=" + status_code +
                "\n\tmsg='" + msg + '\'' +
                "\n\tdata=" + data +
                "\n}";
    }
}
