/*
 * Holds the signed-in user's profile as Gson fills it from the response data; there are only
 * getters, so the values come solely from parsing.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: ProfileModel
 * Description: 个人资料 (GET /my/profile 的 data, Gson)
 */
public class ProfileModel {

    private String avatar;
    private String nickname;
    /**
     * gender and mobile are kept as strings, so no number conversion happens while parsing.
     */
    private String gender;
    private String mobile;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }
}
