package com.ralvinex.dialog;

import android.app.Activity;

/**
 * Asks from a web page (over Wi-Fi) whether to download the app at the configured address. The
 * page it was shown over stays open.
 */
public class DownloadBoxDialog extends DownloadDialog {

    public DownloadBoxDialog(Activity activity) {
        super(activity, "mg_download_box_dialog");
    }
}
