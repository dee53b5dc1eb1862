/*
 * Holds one cabinet entry with a getter and setter per field. The id, names, address and image are
 * text, distance and the coordinates are doubles, and the book count is an int.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: CabinetsModel
 * Description: 附近书柜列表的一项 (GET /cabinets 的 cabinets[])
 */
public class CabinetsModel {

    private String hash_id;
    private String name;
    private String locale_name;
    private String address;
    private String img_url;
    /**
     * distance is a double with no unit given here; it defaults to 0.0 until set.
     */
    private double distance;
    /**
     * books_count defaults to 0 until set.
     */
    private int books_count;
    /**
     * latitude and longitude are separate doubles, so an unset pair reads as 0.0, 0.0 rather than
     * null.
     */
    private double latitude;
    private double longitude;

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

    public String getLocale_name() {
        return locale_name;
    }

    public void setLocale_name(String locale_name) {
        this.locale_name = locale_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getBooks_count() {
        return books_count;
    }

    public void setBooks_count(int books_count) {
        this.books_count = books_count;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
