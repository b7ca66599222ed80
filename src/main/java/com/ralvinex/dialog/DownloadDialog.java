/*
 * Shows a two-button download prompt and, if the user picks download, fetches the app from the
 * stored address. The public constructor is the mobile-data variant: the back key and outside taps
 * can't close it, and closing it also finishes the activity it was shown over. DownloadBoxDialog
 * reuses the layout-taking constructor and gets neither behaviour. A download click hands a
 * DownloadRequest to the DownloadManager singleton, which runs the transfer off the UI thread. The
 * dialog closes right after that, before the download ends.
 */
package com.ralvinex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ralvinex.download.DownloadManager;
import com.ralvinex.download.DownloadRequest;
import com.ralvinex.download.DownloadRequestBuilder;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import java.io.File;

/**
 * Offered on leaving the game over mobile data: download the app at the configured address
 * (init config app_url) or not. Either way the dialog closes and so does the activity it was
 * shown over.
 */
public class DownloadDialog extends Dialog implements View.OnClickListener {
    /**
     * Used to look up resource ids and, in the public variant, finished when the dialog closes.
     */
    private final Activity activity;

    public DownloadDialog(Activity activity) {
        this(activity, "mg_download_dialog");
        // Not cancelable, so only the two buttons can dismiss it; each dismissal then reaches the
        // listener below.
        setCancelable(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Only the public constructor registers this listener, so DownloadBoxDialog leaves
                // its page open.
                DownloadDialog.this.activity.finish();
            }
        });
    }

    /**
     * The layout's tv_cancel and tv_download buttons both close the dialog.
     */
    DownloadDialog(Activity activity, String layout) {
        // The theme is found by name at runtime, as are the layout and the button ids below.
        super(activity, ResourceUtils.getResourceId(activity, "style", "customDialog"));
        this.activity = activity;
        // Must run before setContentView; Android rejects window feature requests once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getResourceId(activity, "layout", layout), null);
        view.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_cancel")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_download")).setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Either button lands here; only the download id starts a transfer.
        if (v.getId() == ResourceUtils.getResourceId(activity, "id", "tv_download")) {
            startDownload(activity);
        }
        // Dismisses on both buttons, even when startDownload gave up on an empty address.
        dismiss();
    }

    /**
     * Downloads the app from the stored address into the public download folder.
     */
    private static void startDownload(Context context) {
        String url = PreferenceUtils.getDownloadUrl(context);
        // No stored address means no request; the user only sees a toast, and the dialog still
        // closes.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(context, "下载地址为空");
            return;
        }
        String fileName = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(fileName)) {
            fileName = "app";
        }
        // The shared Downloads folder; it is created if missing so the output file can be opened
        // there.
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downloadDir.exists() || !downloadDir.isDirectory()) {
            downloadDir.mkdirs();
        }
        // The name gets ".apk" unless it already contains it anywhere, so "app" becomes "app.apk"
        // while "game.apk.zip" is kept as is.
        DownloadRequest request = new DownloadRequestBuilder().setContext(context)
                .setDirectory(downloadDir).setUrl(url)
                .setFileName(!fileName.contains(".apk") ? fileName + ".apk" : fileName).build();
        // Passes the application context, which stays valid after this dialog and its activity
        // close and is later used to start the installer.
        DownloadManager.getInstance().startDownload(request, context.getApplicationContext());
        ToastUtils.showToast(context, "开始下载");
    }
}
