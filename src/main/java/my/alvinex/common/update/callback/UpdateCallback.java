/*
 * Declares one callback per update-flow event: start, version and size loading, confirmation,
 * required resources, progress, patch and source-package unzipping, so and dex loading, Android
 * assets, and errors; onError receives the whole Message so its fields can be read.
 */
package my.alvinex.common.update.callback;

import android.os.Message;

/**
 * 更新流程各消息的回调，由 UpdateHandler 分发
 */
public interface UpdateCallback {

    void onStarted();

    void onVersionLoaded();

    void onConfirmed();

    void onSizeLoaded();

    void onVersionLoadError();

    void onNecessaryResLoaded();

    void onNecessaryResLoadFailed();

    void onProgress(int taskId, int progress, Object info);

    void onPatchEnabled();

    void onSourceApkUnzipped();

    void onSourceApkUnzipFailed();

    void onSoLoaded();

    void onDexLoaded();

    void onError(Message message);

    void onAndroidAssetsLoaded();

    void onAndroidAssetsFailed();
}
