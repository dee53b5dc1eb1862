/*
 * Holds one package entry as plain fields with getters and setters. price and discount are text,
 * discount_price is a double, and days and period are ints.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: AccountModel
 * Description: 会员套餐列表的一项 (GET /packages 的 packages[])
 */
public class AccountModel {

    /**
     * Until set, days, period and discount_price default to 0, and the string fields default to
     * null.
     */
    private String hash_id;
    private String name;
    private String price;
    private String discount;
    /**
     * This is the only price kept as a number; price stays a string and must be parsed before any
     * math.
     */
    private double discount_price;
    private int days;
    private int period;
    private String description;
    private String img_url;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public double getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(double discount_price) {
        this.discount_price = discount_price;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
