/*
 * Holds one activity entry; img_url and link have getters and setters, while id, title, summary
 * and created_at have setters only.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: ActivitiesModel
 * Description: 活动列表的一项 (GET /activities 的 activities[])
 */
public class ActivitiesModel {

    private String id;
    private String title;
    private String summary;
    private String img_url;
    /**
     * Every field is a String, so created_at keeps the server's time text as sent, with no
     * parsing.
     */
    private String created_at;
    private String link;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
