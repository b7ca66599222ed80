package com.ralvinex.download;

import android.content.Context;

import java.io.File;

/**
 * One APK download: the file at url is saved as fileName in directory, then handed to the
 * installer. Built by DownloadRequestBuilder.
 */
public final class DownloadRequest {
    final Context context;
    final File directory;
    final String url;
    final String packageName;
    final String versionName;
    final String fileName;

    DownloadRequest(Context context, File directory, String url, String packageName,
            String versionName, String fileName) {
        this.context = context;
        this.directory = directory;
        this.url = url;
        this.packageName = packageName;
        this.versionName = versionName;
        this.fileName = fileName;
    }

    /**
     * The file the download is written to.
     */
    File getFile() {
        return new File(directory, fileName);
    }

    @Override
    public String toString() {
        return packageName + " " + versionName + " <- " + url;
    }
}
