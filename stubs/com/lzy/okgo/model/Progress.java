// Stand-in for OkGo 3 (com.lzy.okgo): the state of a download (OkServer's DownloadTask keeps it).
package com.lzy.okgo.model;

public class Progress {

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public float fraction;
    public long totalSize;
    public long currentSize;
    public int priority;
    public Throwable exception;
}
