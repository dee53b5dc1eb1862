/*
 * Mutable pair of strings, a hash id and an address, both set by the constructor and readable or
 * replaceable through accessors.
 */
package com.pelrotix.sharebook.messageevent;

public class SearchLocEvent {

    /**
     * Package-private, so classes in this package can read or write them without the accessors.
     */
    String hashId;
    String address;

    public SearchLocEvent(String hashId, String address) {
        this.hashId = hashId;
        this.address = address;
    }

    public String getHashId() {
        return hashId;
    }

    public void setHashId(String hashId) {
        this.hashId = hashId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
