/*
 * Fetches and parses the remote update config off the main thread and reports through
 * UpdateManager messages. load starts a new thread per call and reads the URL. On HTTP 200 the
 * body is parsed, baseInfo values are copied into AppConfig, updateInfo and patchSize are set, and
 * messages 2 then 110 are sent. Any failure sends 3, then a message 100 carrying the status code
 * and a localized text. needsPatch and compareSpecialResVersion read the parsed updateInfo; until
 * it exists they return false or 0.
 */
package my.alvinex.common.data.update;

import android.content.Context;
import android.os.Message;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import my.alvinex.common.config.AppConfig;
import my.alvinex.common.data.update.info.UpdateInfo;
import my.alvinex.common.update.AppLoader;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.Logger;

/**
 * 更新配置：后台线程从服务器读取 json，解析后发送消息 2（失败发送 3 并弹出错误 100）。
 * 格式：{"baseInfo":{"serverConfigData":"","sizeThreshold":20,"dexNoticeMode":1,"maxDexPatchSdk":27},
 *        "updateInfo":{"forceVersion":"","apkUrlPrefix":"","apkFileName":"","forcePrompt":false,
 *        "patchUrl":"","patchVersion":"","androidUpdateEnabled":false,"skipSourceApk":true,
 *        "silentDownload":false,"soVersion":"","soUrl":"","assetsVersion":"","assetsUrl":"",
 *        "dexVersion":"","dexUrl":"","specialResUrl":"","specialResVersion":""}}
 */
public final class UpdateConfig {

    /**
     * Null until a successful parse; the load thread writes it before sending message 2.
     */
    public UpdateInfo updateInfo;
    public JSONObject baseInfo;
    /** 需要下载的大小(MB) */
    public float patchSize;

    private final Context context;

    public UpdateConfig(Context context) {
        this.context = context;
    }

    public void load(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                String text;
                int code;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // A 10 s connect or 15 s read timeout throws, which lands in the catch with
                    // code -1.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setUseCaches(false);
                    code = conn.getResponseCode();
                    // Only 200 counts as success. Any other status, e.g. 404, skips the body and
                    // fails with "config_file_no_exit" and that status code.
                    if (code == 200) {
                        final InputStream in = conn.getInputStream();
                        final ByteArrayOutputStream out = new ByteArrayOutputStream();
                        final byte[] buffer = new byte[4096];
                        int len;
                        // read returns -1 at end of stream, ending the loop; the whole body is
                        // held in memory.
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                        in.close();
                        try {
                            // The body is decoded as UTF-8. A parse error reports "error_iodata"
                            // with code 200. The return skips the trailing fail, so only one
                            // failure is sent, and finally still disconnects.
                            parse(new JSONObject(out.toString("UTF-8")));
                        } catch (Exception e) {
                            Logger.logException("更新配置解析失败", e);
                            fail(code, "error_iodata");
                            return;
                        }
                        // AppLoader computes the download size only when androidUpdateEnabled is
                        // true; otherwise it is 0. It is set before message 2 so handlers of that
                        // message see it.
                        patchSize = updateInfo.androidUpdateEnabled ? AppLoader.computeDownloadSize(updateInfo) : 0.0f;
                        UpdateManager.sendWhat(2);
                        UpdateManager.sendWhat(110);
                        return;
                    }
                    text = "config_file_no_exit";
                } catch (Exception e) {
                    Logger.logException("更新配置读取失败 " + url, e);
                    // -1 marks that no HTTP status was obtained, e.g. a network or URL error.
                    code = -1;
                    text = "versionInfo_network";
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Reached only for a non-200 status; the exception path also continues here.
                // finally has already disconnected.
                fail(code, text);
            }
        }).start();
    }

    private void fail(int code, String textName) {
        // Message 3 goes first, then 100 with arg1 set to the code and obj set to the string
        // resource named textName.
        UpdateManager.sendWhat(3);
        UpdateManager.sendMessage(Message.obtain(null, 100, code, 0, CommonUtils.getString(context, textName)));
    }

    private void parse(JSONObject json) throws Exception {
        baseInfo = json.optJSONObject("baseInfo");
        // A missing baseInfo becomes an empty object. Each opt call below then falls back to the
        // current AppConfig value, so {"sizeThreshold":50} changes only the threshold.
        if (baseInfo == null) {
            baseInfo = new JSONObject();
        }
        AppConfig.serverConfigData = baseInfo.optString("serverConfigData", AppConfig.serverConfigData);
        AppConfig.sizeThreshold = (float) baseInfo.optDouble("sizeThreshold", AppConfig.sizeThreshold);
        AppConfig.dexNoticeMode = baseInfo.optInt("dexNoticeMode", AppConfig.dexNoticeMode);
        AppConfig.maxDexPatchSdk = baseInfo.optInt("maxDexPatchSdk", AppConfig.maxDexPatchSdk);

        // updateInfo is mandatory: getJSONObject throws when it is absent or not an object, which
        // load reports as "error_iodata".
        final JSONObject u = json.getJSONObject("updateInfo");
        final UpdateInfo info = new UpdateInfo();
        info.forceVersion = u.optString("forceVersion");
        info.apkUrlPrefix = u.optString("apkUrlPrefix");
        info.apkFileName = u.optString("apkFileName");
        info.forcePrompt = u.optBoolean("forcePrompt");
        info.patchUrl = u.optString("patchUrl");
        info.patchVersion = u.optString("patchVersion");
        info.androidUpdateEnabled = u.optBoolean("androidUpdateEnabled");
        // Only skipSourceApk defaults to true; the other booleans default to false and strings to
        // "".
        info.skipSourceApk = u.optBoolean("skipSourceApk", true);
        info.silentDownload = u.optBoolean("silentDownload");
        info.soVersion = u.optString("soVersion");
        info.soUrl = u.optString("soUrl");
        info.assetsVersion = u.optString("assetsVersion");
        info.assetsUrl = u.optString("assetsUrl");
        info.dexVersion = u.optString("dexVersion");
        info.dexUrl = u.optString("dexUrl");
        info.specialResUrl = u.optString("specialResUrl");
        info.specialResVersion = u.optString("specialResVersion");
        // Assigned only after every field is read, so a throw above leaves the previous updateInfo
        // in place.
        updateInfo = info;
    }

    /** 服务器有比本地更新的资源包(base.apk) */
    public boolean needsPatch() {
        // True only with a non-empty patchUrl and when compareVersion returns -1 for the local
        // base version against the server's patchVersion; 0 or 1 means no patch.
        return updateInfo != null && updateInfo.patchUrl != null && updateInfo.patchUrl.length() > 0
                && CommonUtils.compareVersion(AppLoader.versionInfo.assetsVersion.baseVersion, updateInfo.patchVersion) == -1;
    }

    /** 安装包自带的特殊资源版本与服务器的比较，-1 表示需要更新 */
    public int compareSpecialResVersion() {
        // With no config loaded this returns 0, the same as equal versions, so no update is
        // signalled.
        if (updateInfo == null) {
            return 0;
        }
        return CommonUtils.compareVersion(CommonUtils.getApkVersion(context), updateInfo.specialResVersion);
    }
}
