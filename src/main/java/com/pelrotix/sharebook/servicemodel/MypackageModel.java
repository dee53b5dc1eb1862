package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: MypackageModel
 * Description: 我的会员套餐 (GET /my/my_package 的 data, Gson)
 */
public class MypackageModel {

    private String package_name;
    private String deadline;

    public String getPackage_name() {
        return package_name;
    }

    public String getDeadline() {
        return deadline;
    }
}
