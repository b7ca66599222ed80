/*
 * Turns update-flow message codes into UpdateCallback calls; code 27 resumes the manager directly,
 * and codes 25 and 29 and unknown codes do nothing. Code 18 is the final step: it checks the so
 * download status, installs a newer base.apk patch when one is needed, saves the versions and
 * starts the main activity.
 */
package my.alvinex.common.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import my.alvinex.common.config.AppPaths;
import my.alvinex.common.data.update.VersionInfo;
import my.alvinex.common.platform.ApkInstaller;
import my.alvinex.common.ui.UpdateViews;
import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.Logger;
import my.alvinex.common.update.callback.UpdateCallback;
import my.alvinex.common.update.patch.DexPatcher;
import my.alvinex.common.update.manager.AssetsDownloader;
import my.alvinex.common.update.manager.SoDownloader;
import my.alvinex.common.update.manager.locator.ManagerLocator;

/**
 * 更新管理器的 handler：把更新流程的各消息分发给回调
 */
public final class UpdateHandler extends Handler {
    final UpdateManager updateManager;
    final UpdateCallback callback;

    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates it.
     */
    public UpdateHandler(UpdateManager updateManager, UpdateCallback callback) {
        this.updateManager = updateManager;
        this.callback = callback;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 110: {
                this.callback.onSizeLoaded();
                break;
            }
            case 100: {
                this.callback.onError(message);
                break;
            }
            case 1: {
                // arg1 is the task id, arg2 the percent and obj the text shown.
                this.callback.onProgress(message.arg1, message.arg2, message.obj);
                break;
            }
            case 2: {
                this.callback.onVersionLoaded();
                break;
            }
            case 21: {
                this.callback.onAndroidAssetsFailed();
                break;
            }
            case 20: {
                this.callback.onAndroidAssetsLoaded();
                break;
            }
            case 27: {
                this.updateManager.proceed();
                break;
            }
            case 22: {
                this.callback.onSourceApkUnzipped();
                break;
            }
            case 30: {
                this.callback.onPatchEnabled();
                break;
            }
            case 23: {
                this.callback.onSourceApkUnzipFailed();
                break;
            }
            case 24: {
                this.callback.onSoLoaded();
                break;
            }
            case 26: {
                this.callback.onDexLoaded();
                break;
            }
            case 12: {
                this.callback.onStarted();
                break;
            }

            case 15: {
                this.callback.onNecessaryResLoadFailed();
                break;
            }
            case 14: {
                this.callback.onNecessaryResLoaded();
                break;
            }

            case 3: {
                this.callback.onVersionLoadError();
                break;
            }

            case 28: {
                this.callback.onConfirmed();
                break;
            }

            case 25: {
                break;
            }

            case 29: {
                break;
            }
            case 18: {
                final int status = ManagerLocator.get(SoDownloader.class).getStatus();

                // Any status other than 200 shows the error window with the status as the code;
                // the Integer detail gives the generic error_tips text, and returning skips both
                // saving and launching.
                if (status != 200){
                    UpdateViews.getInstance().showError(status, status);
                    return; //提示用户错误码
                }
                final AssetsDownloader assetsDownloader = ManagerLocator.get(AssetsDownloader.class);
                // A patch is needed only when the installed apk is older than the base version
                // that the assets require.
                if (CommonUtils.compareVersion(CommonUtils.getApkVersion(assetsDownloader.context), AppLoader.versionInfo.assetsVersion.baseVersion) == -1) {
                    final String srcPath = AppPaths.getDownloadedApkPath(assetsDownloader.context);
                    final Context context = assetsDownloader.context;
                    // Fixed location inside the private assest_patch directory, so a patch moved
                    // here on an earlier launch is found again.
                    final String targetPath = context.getDir("assest_patch", Context.MODE_PRIVATE).getPath() + "/" + CommonUtils.getPackageName(context) + "-1/base.apk";
                    final File src = new File(srcPath);
                    // A freshly downloaded apk replaces any older copy at the target; with no
                    // download, the existing target is reused.
                    if (src.exists()) {
                        final File target = new File(targetPath);
                        if (target.exists()) {
                            target.delete();
                        }
                        src.renameTo(target);
                    }
                    final File target = new File(targetPath);
                    if (target.exists()) {
                        try {
                            DexPatcher.prepare(assetsDownloader.context);
                            DexPatcher.apply(assetsDownloader.context, target.getAbsolutePath());
                        }
                        catch (Throwable t) {
                            // The fallback below re-reads the stored base version through
                            // VersionInfo.load, so save writes back the previous value.
                            Logger.error(t.getMessage());
                            //补丁未生效：不记下它的版本，下次启动重新更新
                            AppLoader.versionInfo.assetsVersion.baseVersion = VersionInfo.load(context).assetsVersion.baseVersion;
                        }
                    }
                }
                // Saved after the patch step, so a failed patch keeps the old base version, and
                // before the launch, so the next start sees the new versions.
                AppLoader.versionInfo.save();

                ApkInstaller.install(updateManager.context, updateManager.appClass);
                break;
            }
            default: {
                break;
            }
        }
    }
}
