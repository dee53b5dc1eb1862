/*
 * Holds one book from a search result's books array, with Gson mapping each JSON key to the field
 * of the same name.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: SearchBookModel
 * Description: 搜索结果的书 (GET /search 的 books[])
 */
public class SearchBookModel {

    private String name;
    private String author;
    /**
     * status can be set but has no getter in this class, so callers cannot read it back from here.
     */
    private int status;
    /**
     * isbn_id is an int while book_id is a String, so a non-numeric isbn_id in the JSON fails the
     * parse, but any book_id text is accepted.
     */
    private int isbn_id;
    private String book_id;
    private String addr;
    /**
     * img_url is kept as the raw string and is not validated here.
     */
    private String img_url;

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

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsbn_id() {
        return isbn_id;
    }

    public void setIsbn_id(int isbn_id) {
        this.isbn_id = isbn_id;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
