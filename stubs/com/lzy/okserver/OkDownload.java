// Stand-in for OkServer 2 (com.lzy.okserver): downloads to a file. request(...) makes a task for
// an OkGo GET request; the file lands in the app's external files dir, "download" folder
// (internal files dir when there is none).
package com.lzy.okserver;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;

public class OkDownload {

    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        return new DownloadTask(tag, request, defaultFolder());
    }

    private static String defaultFolder() {
        Context context = OkGo.getInstance().getContext();
        File dir = context.getExternalFilesDir("download");
        if (dir == null) dir = new File(context.getFilesDir(), "download");
        return dir.getAbsolutePath();
    }
}
