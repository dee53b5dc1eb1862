/*
 * Read-only holder for one location entry: string id, name, address and image, plus an int book
 * count, each with a getter and no setter.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: LocalModel
 * Description: 地点列表的一项 (GET /locales 的 data[], Gson)
 */
public class LocalModel {

    private String hash_id;
    private String name;
    private String address;
    private int books_count;
    private String img_url;

    public String getHash_id() {
        return hash_id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getBooks_count() {
        return books_count;
    }

    public String getImg_url() {
        return img_url;
    }
}
