// Stand-in for OkServer 2 (com.lzy.okserver): one download. start() runs the request on a worker
// thread, writes the body to progress.filePath (folder + last path segment of the url) and
// reports onStart, onProgress (at most every 300 ms), then onFinish or onError to the registered
// listeners on the main thread.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {

    private static final int STEP_START = 0;
    private static final int STEP_PROGRESS = 1;
    private static final int STEP_FINISH = 2;
    private static final int STEP_ERROR = 3;

    public Progress progress;

    private final Request<File, ? extends Request> request;
    private final List<DownloadListener> listeners = new ArrayList<>();
    private final Handler delivery = new Handler(Looper.getMainLooper());

    public DownloadTask(String tag, Request<File, ? extends Request> request, String folder) {
        this.request = request;
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.folder = folder;
        String fileName = null;
        HttpUrl parsed = progress.url == null ? null : HttpUrl.parse(progress.url);
        if (parsed != null) fileName = parsed.pathSegments().get(parsed.pathSegments().size() - 1);
        if (fileName == null || fileName.isEmpty()) fileName = "download";
        progress.fileName = fileName;
        progress.filePath = new File(folder, fileName).getAbsolutePath();
    }

    /**
     * Only stored here; OkServer's download pool runs waiting tasks in order of this priority.
     */
    public DownloadTask priority(int priority) {
        progress.priority = priority;
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) listeners.add(listener);
        return this;
    }

    public DownloadTask start() {
        // A new thread per task with no cap on parallel downloads, unlike OkServer, which queues
        // tasks in its thread pool.
        new Thread(this, "OkDownload").start();
        return this;
    }

    @Override
    public void run() {
        post(STEP_START, null);
        File file = new File(progress.filePath);
        try {
            Response response = request.getRawCall().execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                response.close();
                throw new IOException("download failed, http response code is " + response.code());
            }
            File folder = file.getParentFile();
            if (folder != null && !folder.exists()) folder.mkdirs();
            progress.totalSize = body.contentLength();
            progress.currentSize = 0;
            long lastReport = 0;
            InputStream in = body.byteStream();
            // Always writes from the first byte; OkServer resumes a partly downloaded file by
            // sending a Range header from currentSize.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    if (progress.totalSize > 0) progress.fraction = progress.currentSize * 1.0f / progress.totalSize;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastReport >= 300) {
                        lastReport = now;
                        post(STEP_PROGRESS, null);
                    }
                }
            } finally {
                out.close();
                response.close();
            }
            progress.totalSize = progress.currentSize;
            progress.fraction = 1.0f;
            post(STEP_PROGRESS, null);
            post(STEP_FINISH, file);
        } catch (Throwable e) {
            progress.exception = e;
            post(STEP_ERROR, null);
        }
    }

    private void post(final int step, final File file) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    if (step == STEP_START) listener.onStart(progress);
                    else if (step == STEP_PROGRESS) listener.onProgress(progress);
                    else if (step == STEP_FINISH) listener.onFinish(file, progress);
                    else listener.onError(progress);
                }
            }
        });
    }
}
