/*
 * Bean for the order details shown before an order is submitted. It holds the book's name and
 * image, loan length, order hash_id, the text about buying the book, and three money values. It is
 * filled by name from the server's JSON and has no logic beyond getters and setters.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: OrderDetailsModel
 * Description: 订单提交前的详情实体表
 */
public class OrderDetailsModel {

    /**
     * name	书名
     * img_url	书图片
     * loan_days	借阅天数	天
     * hash_id	订单号
     * buy_book_tip	买书文案	用户是否有权限买书用
     * sell_price	售价
     * loan_amount	借书金额
     * recharge_balance	余额
     */

    private String name;
    private String img_url;
    /**
     * A whole number of days; 0 when the key is missing.
     */
    private int loan_days;
    private String hash_id;
    /**
     * Free text from the server, shown as given; the class draws no permission decision from it.
     */
    private String buy_book_tip;
    /**
     * The money fields are doubles here, whereas OrderItemModel keeps sell_price as a String, so
     * the same price may need conversion when moving between the two beans.
     */
    private double sell_price;
    private double loan_amount;
    /**
     * Kept alongside the prices so callers can compare balance against cost; no such comparison
     * happens in this class.
     */
    private double recharge_balance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public int getLoan_days() {
        return loan_days;
    }

    public void setLoan_days(int loan_days) {
        this.loan_days = loan_days;
    }

    public String getHash_id() {
        return hash_id;
    }

    public void setHash_id(String hash_id) {
        this.hash_id = hash_id;
    }

    public String getBuy_book_tip() {
        return buy_book_tip;
    }

    public void setBuy_book_tip(String buy_book_tip) {
        this.buy_book_tip = buy_book_tip;
    }

    public double getSell_price() {
        return sell_price;
    }

    public void setSell_price(double sell_price) {
        this.sell_price = sell_price;
    }

    public double getLoan_amount() {
        return loan_amount;
    }

    public void setLoan_amount(double loan_amount) {
        this.loan_amount = loan_amount;
    }

    public double getRecharge_balance() {
        return recharge_balance;
    }

    public void setRecharge_balance(double recharge_balance) {
        this.recharge_balance = recharge_balance;
    }
}
