package com.ralvinex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ralvinex.utils.ResourceUtils;

/**
 * Asks from a web page (over Wi-Fi) whether to download the app at the configured address. The
 * page it was shown over stays open.
 */
public class DownloadBoxDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;

    public DownloadBoxDialog(Activity activity) {
        super(activity, ResourceUtils.getResourceId(activity, "style", "customDialog"));
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getResourceId(activity, "layout", "mg_download_box_dialog"), null);
        view.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_cancel")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_download")).setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(activity, "id", "tv_download")) {
            DownloadDialog.startDownload(activity);
        }
        dismiss();
    }
}
