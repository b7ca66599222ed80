package com.ralvinex.ui;

import android.text.TextUtils;

import com.ralvinex.dialog.DownloadDialog;
import com.ralvinex.dialog.OnNoClickListener;
import com.ralvinex.utils.FloatActionUtils;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;

/**
 * On "no", either offers a download or leaves the game.
 */
final class LogoutNoClickListener implements OnNoClickListener {
   final LogoutActivity activity;

   LogoutNoClickListener(LogoutActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onNoClick() {
      activity.dialog.dismiss();
      // The download dialog appears only when the stored value is "0", Wi-Fi is off and mobile
      // data is on; the  activity=this.activity = activitythen stays open.
      if(TextUtils.equals(PreferenceUtils.getDownloadApp(activity), "0") && !NetworkUtils.isWifiConnected(activity) && NetworkUtils.isMobileConnected(activity)) {
         new DownloadDialog(activity).show();
         return;
      }
      // Any other state shows a toast and ends the activity.
      FloatActionUtils.showToast(activity, "退出游戏");
      activity.finish();
   }
}
