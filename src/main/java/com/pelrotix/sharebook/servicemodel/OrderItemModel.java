/*
 * Bean for one row of an order list, filled by field name from the server's JSON. One group holds
 * the order's own data: consumption text, book name, image, price, numeric status, cabinet times,
 * loan days and hash_id. A second group of t-prefixed fields carries its own name, price, image,
 * amount, trade number, order id, creation time and hash_id. Prices and amounts are Strings rather
 * than numbers, so callers must parse them before any arithmetic. All members are plain getters
 * and setters with no checks.
 */
package com.pelrotix.sharebook.servicemodel;

public class OrderItemModel {

    private String consume;
    private String name;
    private String img_url;
    /**
     * Kept as text, unlike OrderDetailsModel's double, so it can be displayed exactly as the
     * server formats it.
     */
    private String sell_price;
    /**
     * Numeric status code; this class attaches no meaning to its values.
     */
    private int status;
    private String from_cabinet_at;
    private String to_cabinet_at;
    /**
     * Whole days; defaults to 0 when the key is absent.
     */
    private int loan_days;
    private String hash_id;

    /**
     * The t-prefixed fields are separate from the unprefixed ones, and no getter falls back from
     * one group to the other.
     */
    private String tname;
    private String tsell_price;
    private String timg_url;
    /**
     * Amount as text; parse before comparing or summing.
     */
    private String tamount;
    private String ttrade_no;
    /**
     * Field name has a doubled t; the JSON key must match it exactly for the value to be filled.
     */
    private String ttorder_id;
    private String tcreated_at;
    private String thash_id;

    /**
     * Accessors follow a different order from the fields but cover each field with one getter and
     * one setter.
     */
    public String getHash_id() {
        return hash_id;
    }

    public void setHash_id(String hash_id) {
        this.hash_id = hash_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSell_price() {
        return sell_price;
    }

    public void setSell_price(String sell_price) {
        this.sell_price = sell_price;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getConsume() {
        return consume;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public String getFrom_cabinet_at() {
        return from_cabinet_at;
    }

    public void setFrom_cabinet_at(String from_cabinet_at) {
        this.from_cabinet_at = from_cabinet_at;
    }

    public String getTo_cabinet_at() {
        return to_cabinet_at;
    }

    public void setTo_cabinet_at(String to_cabinet_at) {
        this.to_cabinet_at = to_cabinet_at;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLoan_days() {
        return loan_days;
    }

    public void setLoan_days(int loan_days) {
        this.loan_days = loan_days;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getTsell_price() {
        return tsell_price;
    }

    public void setTsell_price(String tsell_price) {
        this.tsell_price = tsell_price;
    }

    public String getTimg_url() {
        return timg_url;
    }

    public void setTimg_url(String timg_url) {
        this.timg_url = timg_url;
    }

    public String getTamount() {
        return tamount;
    }

    public void setTamount(String tamount) {
        this.tamount = tamount;
    }

    public String getTtrade_no() {
        return ttrade_no;
    }

    public void setTtrade_no(String ttrade_no) {
        this.ttrade_no = ttrade_no;
    }

    public String getTtorder_id() {
        return ttorder_id;
    }

    public void setTtorder_id(String ttorder_id) {
        this.ttorder_id = ttorder_id;
    }

    public String getTcreated_at() {
        return tcreated_at;
    }

    public void setTcreated_at(String tcreated_at) {
        this.tcreated_at = tcreated_at;
    }

    public String getThash_id() {
        return thash_id;
    }

    public void setThash_id(String thash_id) {
        this.thash_id = thash_id;
    }
}
