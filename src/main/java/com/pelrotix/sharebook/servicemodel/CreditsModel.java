/*
 * Holds one credit record: a name, a point value and a creation time, all strings with getters and
 * setters.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: CreditsModel
 * Description: 信用分明细的一项 (GET /my/credits 的 details[])
 */
public class CreditsModel {

    private String name;
    /**
     * point is text, so any sum of points must parse it first.
     */
    private String point;
    private String created_at;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
