/*
 * Confirm button of the update prompt: hides the prompt, shows the loading window and posts
 * message 28, which sets AppConfig.userConfirmed and resumes the flow.
 */
package my.alvinex.common.ui;

import android.view.View;

import my.alvinex.common.update.UpdateManager;

/**
 * 更新提示的确认按钮：关闭提示，回到加载界面并继续下载(28)
 */
public final class UpdateClickListener implements View.OnClickListener {

    private final UpdateViews views;

    public UpdateClickListener(UpdateViews views) {
        this.views = views;
    }

    @Override
    public void onClick(View v) {
        views.updateTipWnd.setVisibility(View.INVISIBLE);
        views.updateLoadingWnd.setVisibility(View.VISIBLE);
        UpdateManager.sendWhat(28);
    }
}
