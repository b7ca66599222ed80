/*
 * Steps of the update flow; UpdateListener stores the latest one in AppConfig.loadState, and
 * UpdateViews turns it into status text.
 */
package my.alvinex.common.state.load;

/**
 * 更新流程的加载状态
 */
public enum LoadState {
    Version_Loading,
    Version_Load_Success,
    NecessaryRes_Load_Success,
    NecessaryRes_Load_Failed,
    sourceAPK_Unzip_Success,
    sourceAPK_Unzip_Failed,
    so_Load_Success,
    dex_Load_Success,
    androidAssest_Success,
    androidAssest_failed
}
