/*
 * Holds one entry of the finance details list, filled by Gson by field name. Every field is a
 * String, so amounts, codes and timestamps arrive unparsed, and any formatting or arithmetic is
 * left to callers.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: WalletDetailModel
 * Description: 交易明细的一项 (GET /my/finance_details 的 details[])
 */
public class WalletDetailModel {

    private String hash_id;
    private String status;
    /**
     * sign and amount are separate strings, and this class does not combine them, so a reader has
     * to apply sign to amount itself.
     */
    private String sign;
    private String amount;
    /**
     * pay_type and pay_channel are kept as the raw strings the server sends.
     */
    private String pay_type;
    private String pay_channel;
    /**
     * created_at is plain text, so deserialization does no date parsing and no time-zone handling.
     */
    private String created_at;

    public void setHash_id(String hash_id) {
        this.hash_id = hash_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getPay_channel() {
        return pay_channel;
    }

    public void setPay_channel(String pay_channel) {
        this.pay_channel = pay_channel;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
