package com.pelrotix.sharebook.servicemodel;

import com.google.gson.annotations.SerializedName;

/**
 * FileName: WeixinCashPledgeModel
 * Description: 微信支付下单返回的参数 (各支付接口 pay_channel=1 时的 data, Gson)
 */
public class WeixinCashPledgeModel {

    private String appid;
    private String partner_id;
    private String prepay_id;
    private String nonce_str;
    private String timestamp;
    /**
     * package is a Java keyword, so the field is packageX and Gson maps it to the JSON key "package".
     */
    @SerializedName("package")
    private String packageX;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }
}
