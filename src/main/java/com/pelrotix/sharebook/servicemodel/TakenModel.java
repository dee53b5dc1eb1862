/*
 * Bean that pairs an api_token with a hash_id from the server; both stay null until set, and
 * nothing here validates them.
 */
package com.pelrotix.sharebook.servicemodel;

public class TakenModel {

    private String api_token;
    private String hash_id;

    public String getApi_token() {
        return api_token;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public String getHash_id() {
        return hash_id;
    }

    public void setHash_id(String hash_id) {
        this.hash_id = hash_id;
    }
}
