package com.ralvinex.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.ralvinex.utils.Logger;
import com.ralvinex.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads APKs for the game centre on a background thread, then hands each finished file to the
 * package installer through the app's FileProvider.
 */
public final class DownloadManager {
    private static final String APK_MIME = "application/vnd.android.package-archive";

    private static DownloadManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Starts the download at once; appContext starts the installer when the file is complete.
     */
    public void startDownload(final DownloadRequest request, final Context appContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = request.getFile();
                try {
                    download(request.url, file);
                } catch (IOException e) {
                    Logger.e("download failed: " + request + " " + e);
                    file.delete();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(appContext, "下载失败");
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        install(appContext, file);
                    }
                });
            }
        }, "apk-download").start();
    }

    /**
     * Writes the body of url to file (the caller deletes a broken one).
     */
    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Opens the installer on the file. From Android 7 the file goes out as a content Uri of the
     * provider "<package>.fileprovider" declared in the manifest (paths in xml/file_paths).
     */
    private static void install(Context context, File file) {
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, APK_MIME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
