/*
 * Holds one book entry with a getter and setter for each field; every field is a string except
 * isbn_count.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: BookModel
 * Description: 书柜里的书 / 收藏的书
 */
public class BookModel {

    /**
     * hash_id is the book's string id, the same kind of value BookItemDetailActivity takes as its
     * bookId extra.
     */
    private String hash_id;
    private String name;
    private String author;
    private String img_url;
    /**
     * isbn_count is an int and defaults to 0 until set.
     */
    private int isbn_count;
    private String created_at;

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

    public int getIsbn_count() {
        return isbn_count;
    }

    public void setIsbn_count(int isbn_count) {
        this.isbn_count = isbn_count;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
