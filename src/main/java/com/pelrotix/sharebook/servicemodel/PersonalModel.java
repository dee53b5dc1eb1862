/*
 * Bean for the user's profile summary, filled by field name from the server's JSON. It carries
 * credit points, wallet balance, nickname, avatar, hash_id, a package name and two counters for
 * new loans and new messages. The counters are ints that default to 0, while the balance is text,
 * so absent keys leave counters at 0 and strings at null. There is no logic beyond getters and
 * setters.
 */
package com.pelrotix.sharebook.servicemodel;

public class PersonalModel {

    /**
     * Whole-number points; defaults to 0 if the key is missing.
     */
    private int credit_point;
    /**
     * Balance is text, matching WalletInfoBean, so it can be shown exactly as the server formats
     * it.
     */
    private String balance;
    private String nickname;
    private String avatar;
    private String hash_id;
    /**
     * Name of a package as sent by the server, stored without interpretation.
     */
    private String package_name;
    /**
     * Counters suited to badge display; 0 means nothing new, or that the key was absent.
     */
    private int new_loan_book_count;
    private int new_message_count;


    public int getCredit_point() {
        return credit_point;
    }

    public void setCredit_point(int credit_point) {
        this.credit_point = credit_point;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHash_id() {
        return hash_id;
    }

    public void setHash_id(String hash_id) {
        this.hash_id = hash_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getNew_loan_book_count() {
        return new_loan_book_count;
    }

    public void setNew_loan_book_count(int new_loan_book_count) {
        this.new_loan_book_count = new_loan_book_count;
    }

    public int getNew_message_count() {
        return new_message_count;
    }

    public void setNew_message_count(int new_message_count) {
        this.new_message_count = new_message_count;
    }
}
