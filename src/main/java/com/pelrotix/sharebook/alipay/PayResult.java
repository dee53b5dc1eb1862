/*
 * Copies the two known keys, resultStatus and result, out of a pay result map into fields; any
 * other key in the map is ignored.
 */
package com.pelrotix.sharebook.alipay;

import java.util.Map;

/**
 * The answer of Alipay's PayTask.payV2: resultStatus "9000" means paid.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, so a caller comparing the status should use
        // "9000".equals(getResultStatus()) rather than calling equals on the returned value.
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (key.equals("resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (key.equals("result")) {
                result = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
