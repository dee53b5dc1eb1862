/*
 * Holds the local path of one image picked for a repair report, in a plain getter and setter bean.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: ReportItemModel
 * Description: 报修时选的图片
 */
public class ReportItemModel {

    private String imgPath;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
