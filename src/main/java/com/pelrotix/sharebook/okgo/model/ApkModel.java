/*
 * Serializable record of an APK download entry with icon URL, name and download URL.
 */
package com.pelrotix.sharebook.okgo.model;

import java.io.Serializable;
import java.util.Random;

/**
 * FileName: ApkModel
 * Description: Apk文件的实体类
 */
public class ApkModel implements Serializable {

    private static final long serialVersionUID = 2072893447591548402L;

    public String iconUrl;
    public String name;
    public String url;
    public int priority;


    public ApkModel() {
        // Each new instance, including one built during deserialization, gets a random priority
        // from 0 to 99.
        priority = new Random().nextInt(100);
    }
}
