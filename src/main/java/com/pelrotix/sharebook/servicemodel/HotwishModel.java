/*
 * Holds one popular wish entry with a getter and setter per field. name, author and image are
 * text, isbn_id is a long, is_wish is a boolean flag, and wish_count is an int.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: HotwishModel
 * Description: 热门书愿 (GET /wishes/hot 的 books[])
 */
public class HotwishModel {

    private String name;
    private String author;
    private String img_url;
    /**
     * A long, so values above 2147483647, such as 13-digit numbers, fit where an int would
     * overflow.
     */
    private long isbn_id;
    /**
     * The boolean getter is named isIs_wish, after the field name.
     */
    private boolean is_wish;
    private int wish_count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public long getIsbn_id() {
        return isbn_id;
    }

    public void setIsbn_id(long isbn_id) {
        this.isbn_id = isbn_id;
    }

    public boolean isIs_wish() {
        return is_wish;
    }

    public void setIs_wish(boolean is_wish) {
        this.is_wish = is_wish;
    }

    public int getWish_count() {
        return wish_count;
    }

    public void setWish_count(int wish_count) {
        this.wish_count = wish_count;
    }
}
