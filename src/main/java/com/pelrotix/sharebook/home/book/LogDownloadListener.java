/*
 * Download listener that writes each download event (start, progress, error, finish and removal)
 * to the info log under one tag.
 */
package com.pelrotix.sharebook.home.book;

import android.content.Context;
import android.util.Log;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

/**
 * ================================================
 * Description: 把下载的每一步写进日志
 * ================================================
 */
public class LogDownloadListener extends DownloadListener {

    private static final String TAG = "LogDownloadListener";

    public LogDownloadListener(Context context) {
        // TAG is passed as the listener's tag, so every instance of this class carries the same
        // tag.
        super(TAG);
    }

    @Override
    public void onStart(Progress progress) {
        Log.i(TAG, "onStart: " + progress.url);
    }

    @Override
    public void onProgress(Progress progress) {
        // Each progress callback logs the current size against the total size, for example
        // 512000/2048000.
        Log.i(TAG, "onProgress: " + progress.currentSize + "/" + progress.totalSize);
    }

    @Override
    public void onError(Progress progress) {
        Log.i(TAG, "onError: " + progress.url);
        // The stack trace is printed only when the progress carries an exception.
        if (progress.exception != null) progress.exception.printStackTrace();
    }

    @Override
    public void onFinish(File file, Progress progress) {
        Log.i(TAG, "onFinish: " + file.getAbsolutePath());
    }

    @Override
    public void onRemove(Progress progress) {
        Log.i(TAG, "onRemove: " + progress.url);
    }
}
