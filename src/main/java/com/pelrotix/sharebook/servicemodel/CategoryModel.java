/*
 * Holds an int id and a name; only name can be read back, while id can only be set through its
 * setter.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: CategoryModel
 * Description: 书柜的一层 (floor) / 书的分类
 */
public class CategoryModel {

    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
