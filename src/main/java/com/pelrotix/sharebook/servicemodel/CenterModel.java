/*
 * Holds one message entry with a getter and setter per field; is_read is an int flag and the other
 * fields are strings.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: CenterModel
 * Description: 消息列表的一项 (GET /my/messages 的 messages[])
 */
public class CenterModel {

    private String id;
    private String title;
    /**
     * An int rather than a boolean, so it defaults to 0 until set; the values that mean read and
     * unread are not fixed here.
     */
    private int is_read;
    private String display_time;
    private String summary;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getDisplay_time() {
        return display_time;
    }

    public void setDisplay_time(String display_time) {
        this.display_time = display_time;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
