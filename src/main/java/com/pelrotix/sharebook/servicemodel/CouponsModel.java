/*
 * Bean for one entry in the coupon list, filled from the server's JSON keys. It holds the title,
 * background image, expiry time, description, redemption code and used flag. The class only stores
 * values and never checks expiry or usage itself.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: CouponsModel
 * Description: 优惠券列表的数据
 */
public class CouponsModel {

    /**
     * title	优惠券标题
     * img	优惠券背景图
     * expire_at	过期时间	时间格式
     * description	优惠券说明	适用范围、有无金额限制等描述
     * hash_id	券代码	兑换使用
     * if_used	是否已使用
     */

    private String title;
    /**
     * Holds an image reference as given by the server; loading it is left to the caller.
     */
    private String img;
    /**
     * Expiry stays as text, so any comparison against the current time must parse it first.
     */
    private String expire_at;
    private String description;
    private String hash_id;
    /**
     * Stored as an int, not a boolean, so values other than 0 and 1 pass through unchanged.
     */
    private int if_used;//0:未使用 1:已使用

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getExpire_at() {
        return expire_at;
    }

    public void setExpire_at(String expire_at) {
        this.expire_at = expire_at;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHash_id() {
        return hash_id;
    }

    public void setHash_id(String hash_id) {
        this.hash_id = hash_id;
    }

    public int getIf_used() {
        return if_used;
    }

    public void setIf_used(int if_used) {
        this.if_used = if_used;
    }
}
