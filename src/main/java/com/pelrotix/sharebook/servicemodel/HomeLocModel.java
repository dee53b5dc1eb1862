/*
 * Holds one location result: a string hash_id and address, both readable, and an int distance that
 * has only a setter.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: HomeLocModel
 * Description: 投放地点搜索结果 (GET /wishes/search 的 data[])
 */
public class HomeLocModel {

    private String hash_id;
    private String address;
    /**
     * distance is an int, so it cannot hold fractional values.
     */
    private int distance;

    public String getHash_id() {
        return hash_id;
    }

    public void setHash_id(String hash_id) {
        this.hash_id = hash_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
