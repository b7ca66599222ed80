/*
 * Single shared holder for the launch screen's views, context, handler and activity. Every view
 * field stays null until another class binds it, and each method that touches views returns early
 * while its view is unbound. Update callbacks drive it: refresh shows the loading screen once the
 * flow has started, updateStatus and setProgress fill the progress area, and showError replaces
 * everything with the error window. progressQueue and currentProgressId decide which download task
 * owns the progress bar.
 */
package my.alvinex.common.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import my.alvinex.common.config.AppConfig;
import my.alvinex.common.config.RunState;
import my.alvinex.common.core.ResourceHelper;
import my.alvinex.common.state.load.LoadState;
import my.alvinex.common.utils.CommonUtils;

/**
 * 启动页的加载、更新提示、重启提示与错误窗口，视图由 FirstActivity 绑定
 */
public final class UpdateViews {

    private static UpdateViews instance;

    /**
     * Created on the first call and kept for the life of the process.
     */
    public static UpdateViews getInstance() {
        if (instance == null) {
            instance = new UpdateViews();
        }
        return instance;
    }

    public Context context;
    public Handler handler;
    public Activity activity;

    public ImageView logo;
    public ImageView loadingRotate;
    public RelativeLayout firstActivityWnd;
    public RelativeLayout updateLoadingWnd;
    public RelativeLayout updateTipWnd;
    public RelativeLayout restartTipWnd;
    public RelativeLayout errorTipWnd;
    public ProgressBar downProgressBar;
    public TextView downProgressLabel;
    public TextView downDescLabel;
    public TextView updateDesc;
    public TextView errorTipCode;
    public TextView errorTipDesc;
    public Button btnRestart;
    public Button btnRestartLater;
    public Button errorTipBtn;
    public Button btnUpdate;

    /** 等待显示进度的任务号，第一个为当前显示的任务 */
    public final List<Integer> progressQueue = new ArrayList<Integer>();
    /**
     * Values of 0 or below mean no task owns the bar, which lets updateStatus write status text.
     */
    public int currentProgressId = -1;

    private UpdateViews() {
    }

    /** 流程开始后显示加载界面和旋转图标 */
    public void refresh() {
        if (firstActivityWnd == null || !AppConfig.started) {
            return;
        }
        // The window and the animation start only when the window is not yet visible, so repeated
        // calls don't restart the spin; a missing anim resource (id 0) leaves the icon shown but
        // still.
        if (firstActivityWnd.getVisibility() != View.VISIBLE) {
            firstActivityWnd.setVisibility(View.VISIBLE);
            loadingRotate.setVisibility(View.VISIBLE);
            final int anim = ResourceHelper.getResourceId(context, "rotate_infinite", ResourceHelper.ResourceType.anim);
            if (anim != 0) {
                loadingRotate.startAnimation(AnimationUtils.loadAnimation(context, anim));
            }
        }
    }

    /** 没有下载进度时，显示当前加载状态的说明 */
    public void updateStatus() {
        if (downDescLabel == null || currentProgressId > 0) {
            return;
        }
        final String name = statusText(AppConfig.loadState);
        if (name != null) {
            downDescLabel.setText(CommonUtils.getString(context, name));
        }
    }

    /**
     * Failure states and null map to null, so updateStatus leaves the previous text in place.
     */
    private static String statusText(LoadState state) {
        if (state == null) {
            return null;
        }
        switch (state) {
            case Version_Loading:
            case Version_Load_Success:
                return "soft_update_info";
            case sourceAPK_Unzip_Success:
                return "soft_update_unzipapkfinish";
            case NecessaryRes_Load_Success:
            case so_Load_Success:
            case androidAssest_Success:
            case dex_Load_Success:
                return "soft_updating";
            default:
                return null;
        }
    }

    public void setProgress(int progress, String text) {
        if (downProgressBar == null) {
            return;
        }
        downProgressBar.setProgress(progress);
        // progress is a percent, so 45 shows as 45%; a null text keeps the current description.
        downProgressLabel.setText(progress + "%");
        if (text != null) {
            downDescLabel.setText(text);
        }
    }

    /** 弹出错误窗口，流程随之停止 */
    public void showError(int code, Object detail) {
        // Counted even when the error window is not bound.
        RunState.errorCount++;
        if (errorTipWnd == null) {
            return;
        }
        firstActivityWnd.setVisibility(View.VISIBLE);
        updateLoadingWnd.setVisibility(View.INVISIBLE);
        updateTipWnd.setVisibility(View.INVISIBLE);
        restartTipWnd.setVisibility(View.INVISIBLE);
        loadingRotate.clearAnimation();
        loadingRotate.setVisibility(View.INVISIBLE);
        errorTipCode.setText(String.format(CommonUtils.getString(context, "error_code"), code));
        // Only a CharSequence detail is shown as it is; any other object, such as an Integer
        // status code, falls back to the error_tips string.
        errorTipDesc.setText(detail instanceof CharSequence ? (CharSequence) detail : CommonUtils.getString(context, "error_tips"));
        errorTipWnd.setVisibility(View.VISIBLE);
    }
}
