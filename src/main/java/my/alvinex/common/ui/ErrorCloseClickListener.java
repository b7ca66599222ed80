/*
 * Closes the launch screen and kills the process, so the next start runs the update flow from the
 * beginning.
 */
package my.alvinex.common.ui;

import android.view.View;

/**
 * 错误窗口的关闭按钮：流程已停止，关闭游戏，玩家检查网络后重新进入
 */
public final class ErrorCloseClickListener implements View.OnClickListener {

    private final UpdateViews views;

    public ErrorCloseClickListener(UpdateViews views) {
        this.views = views;
    }

    @Override
    public void onClick(View v) {
        views.activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
