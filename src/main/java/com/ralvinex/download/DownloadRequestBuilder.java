/*
 * Gathers the parts of one download through chained setters, then build() copies them into an
 * immutable DownloadRequest.
 */
package com.ralvinex.download;

import android.content.Context;

import java.io.File;

/**
 * Collects the parts of a DownloadRequest; each setter returns this builder.
 */
public final class DownloadRequestBuilder {
    /**
     * Setters left uncalled leave their field null; build() checks nothing.
     */
    private Context context;
    private File directory;
    private String url;
    /**
     * DownloadDialog never sets this or versionName, so such requests log as "null null <- url".
     */
    private String packageName;
    private String versionName;
    private String fileName;

    public DownloadRequestBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public DownloadRequestBuilder setDirectory(File directory) {
        this.directory = directory;
        return this;
    }

    public DownloadRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequestBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public DownloadRequestBuilder setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public DownloadRequestBuilder setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * Each call makes a new request from the current values, so the builder can be changed and
     * built again.
     */
    public DownloadRequest build() {
        return new DownloadRequest(context, directory, url, packageName, versionName, fileName);
    }
}
