/*
 * JavaScript bridge exposed as "JS" on GameCenterFragment's WebView. downLoad starts an APK
 * download into the public Downloads directory, but only while the page URL last recorded by
 * WebViewClientXY shares scheme and host with the games URL; log shows page text as a toast.
 */
package com.ralvinex.fragment;

import android.net.Uri;
import android.os.Environment;
import android.webkit.JavascriptInterface;

import com.ralvinex.account.AccountManager;
import com.ralvinex.download.DownloadManager;
import com.ralvinex.download.DownloadRequest;
import com.ralvinex.download.DownloadRequestBuilder;
import com.ralvinex.utils.ToastUtils;

import java.io.File;

class JSInterface {
	final GameCenterFragment fragment;

	JSInterface(GameCenterFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Callable from JavaScript but does nothing.
	 */
	@JavascriptInterface
	public void close() {
	}

	@JavascriptInterface
	public void downLoad(String url, String name, String appPackage,
			String versionCode, String versionName) {
		if (!isGameCenterPage()) {
			return;
		}
		// Keeps only the last path segment and adds ".apk" when missing anywhere in the name:
		// "a/b/game" becomes "game.apk", while "game.apk" is unchanged.
		String fileName = new File(versionName).getName();
		File downloadDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (!downloadDir.exists() || !downloadDir.isDirectory()) {
			downloadDir.mkdirs();
		}
		DownloadRequest request = new DownloadRequestBuilder().setContext(
				fragment.getActivity()).setDirectory(downloadDir).setUrl(url)
				.setPackageName(appPackage).setVersionName(versionCode)
				.setFileName(
						!fileName.contains(".apk") ? fileName + ".apk"
								: fileName).build();
		DownloadManager.getInstance().startDownload(request,
				fragment.getActivity().getApplicationContext());
	}

	/**
	 * Returns false until a page has started and while the games URL is unknown; host and scheme
	 * compare case-insensitively, so a games URL with an upper-case host still matches a
	 * lower-case page host. Path and query are ignored.
	 */
	private boolean isGameCenterPage() {
		String pageUrl = fragment.mPageUrl;
		String gamesUrl = AccountManager.getInstance().getGamesUrl();
		if (pageUrl == null || gamesUrl == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri games = Uri.parse(gamesUrl);
		String host = games.getHost();
		String scheme = games.getScheme();
		return host != null && scheme != null
				&& host.equalsIgnoreCase(page.getHost())
				&& scheme.equalsIgnoreCase(page.getScheme());
	}

	/**
	 * Not gated by isGameCenterPage, so any loaded page can show a toast.
	 */
	@JavascriptInterface
	public void log(String txt) {
		ToastUtils.showToast(fragment.getActivity(), txt);
	}

}
