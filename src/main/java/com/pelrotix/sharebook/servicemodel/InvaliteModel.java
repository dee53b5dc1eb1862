/*
 * Read-only holder for the invite data: seven string fields, each with a getter and no setter, so
 * they can be filled only by code in this class or by reflection-based parsing.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: InvaliteModel
 * Description: 邀请好友的数据 (GET /invites/invite 的 data, Gson)
 */
public class InvaliteModel {

    private String invite_reward;
    /**
     * The amount and count fields are strings, so they must be parsed before any arithmetic.
     */
    private String my_invite_amounts;
    private String my_invite_counts;
    private String invite_link;
    private String title;
    private String description;
    private String logo;

    public String getInvite_reward() {
        return invite_reward;
    }

    public String getMy_invite_amounts() {
        return my_invite_amounts;
    }

    public String getMy_invite_counts() {
        return my_invite_counts;
    }

    public String getInvite_link() {
        return invite_link;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }
}
