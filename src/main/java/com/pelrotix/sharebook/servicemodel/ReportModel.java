/*
 * Holds one selectable problem type for a repair report: a numeric type_id paired with its display
 * text type_value.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: ReportModel
 * Description: 报修问题类型 (GET /reports/{subject}/new 的 data[])
 */
public class ReportModel {

    /**
     * type_id is an int, so a non-numeric value in the JSON makes Gson fail to parse.
     */
    private int type_id;
    private String type_value;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType_value() {
        return type_value;
    }

    public void setType_value(String type_value) {
        this.type_value = type_value;
    }
}
