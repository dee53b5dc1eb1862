/*
 * Holds one wish entry as nine string fields; most have a getter and setter, while hash_id and
 * cabinet_no can only be set.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: MyWishesModel
 * Description: 我的书愿 (GET /wishes 的 wishes[])
 */
public class MyWishesModel {

    private String hash_id;
    private String book_name;
    private String book_author;
    /**
     * status is free text here; the values it may take are not listed in this class.
     */
    private String status;
    /**
     * created_at stays the server's text; no date parsing happens here.
     */
    private String created_at;
    private String cabinet_address;
    private String cabinet_no;
    private String img_url;
    /**
     * isbn_id is a String here, while HotwishModel keeps a field of the same name as a long, so
     * values moved between them need conversion.
     */
    private String isbn_id;

    public void setHash_id(String hash_id) {
        this.hash_id = hash_id;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getBook_author() {
        return book_author;
    }

    public void setBook_author(String book_author) {
        this.book_author = book_author;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCabinet_address() {
        return cabinet_address;
    }

    public void setCabinet_address(String cabinet_address) {
        this.cabinet_address = cabinet_address;
    }

    public void setCabinet_no(String cabinet_no) {
        this.cabinet_no = cabinet_no;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getIsbn_id() {
        return isbn_id;
    }

    public void setIsbn_id(String isbn_id) {
        this.isbn_id = isbn_id;
    }
}
