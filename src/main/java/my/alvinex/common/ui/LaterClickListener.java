/*
 * Hides the restart prompt, shows the loading window again and posts message 18, which saves
 * versions and opens the main activity without a restart.
 */
package my.alvinex.common.ui;

import android.view.View;

import my.alvinex.common.update.UpdateManager;

/**
 * 重启提示的稍后按钮：关闭提示，直接进入游戏(18)，新的 dex 下次启动时加载
 */
public final class LaterClickListener implements View.OnClickListener {

    private final UpdateViews views;

    public LaterClickListener(UpdateViews views) {
        this.views = views;
    }

    @Override
    public void onClick(View v) {
        views.restartTipWnd.setVisibility(View.INVISIBLE);
        views.updateLoadingWnd.setVisibility(View.VISIBLE);
        UpdateManager.sendWhat(18);
    }
}
