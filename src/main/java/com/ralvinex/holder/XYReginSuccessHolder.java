/*
 * Shows the screen after registration: fillViewHolder inflates a layout found by name into the
 * parent, and initUI binds the text views and the save and close buttons. showAccountPwdInfo fills
 * in the account and password. Save captures the activity window to a PNG, while close and every
 * screenshot outcome call AccountManager.loadResourceId. login sends the shown credentials through
 * AccountManager with this holder as callback, and onSuccess handles the EVENT_LOGIN reply. Every
 * other method uses views set by fillViewHolder, so it must run first.
 */
package com.ralvinex.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 注册成功
 */
public class XYReginSuccessHolder extends XYLayoutHolder implements
		View.OnClickListener {
	private TextView mGameName;
	private TextView mGameAccount;
	private TextView mGamePwd;

	public XYReginSuccessHolder(Context context) {
		super(context);

	}

	/**
	 * Reads the account and password views, not the game name view. Empty strings and a missing
	 * network each end with a toast before the request, and the reply comes back in onSuccess.
	 */
	private void login() {
		String gameName = mGameAccount.getText().toString();
		String gamePwd = mGamePwd.getText().toString();
		if (gameName == null || gameName.equals("") || gamePwd == null
				|| gamePwd.equals("")) {
			ToastUtils.showWarningToast(getContext(), "账号或密码为空，请重新获取");
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			ToastUtils.showToast(getContext(), "请先连接网络");
			return;
		}

		AccountManager.getInstance().loginWithPassword(
				XYReginSuccessHolder.this, gameName, gamePwd);
	}

	/**
	 * Renders the window's decor view through its drawing cache and writes it at full PNG quality
	 * under the external storage root, named by a millisecond timestamp.
	 */
	private void screenshot() {

		try {
			// The cast assumes the holder's context is an Activity; any other context throws into
			// the catch, which shows the failure toast.
			View decorView = ((Activity) getContext()).getWindow().getDecorView();
			decorView.setDrawingCacheEnabled(true);
			decorView.buildDrawingCache();
			Bitmap bitmap = decorView.getDrawingCache();		
			
			if (bitmap != null) {
				final String dir = Environment.getExternalStorageDirectory().getPath();
				String filePath = dir +  File.separator + System.currentTimeMillis() + ".png";
				File file = new File(filePath);
				FileOutputStream outputStream = new FileOutputStream(file);
				// The inner finally closes the stream even when compress or flush throws, and that
				// exception still reaches the outer catch.
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					outputStream.flush();
				} finally {
					outputStream.close();
				}
				// The scan broadcast makes the new PNG show up in media listings.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				// 发送广播
				intent.setData(uri);
				getContext().sendBroadcast(intent);

			}
			decorView.setDrawingCacheEnabled(false);
			// A null bitmap skips the file write but still reaches this failure toast and the
			// loadResourceId call.
			ToastUtils.showToast(getContext(), bitmap != null ? "保存成功" : "保存失败");
			AccountManager.getInstance().loadResourceId(getContext());
		} catch (Exception e) {
			ToastUtils.showToast(getContext(), "保存失败");
			AccountManager.getInstance().loadResourceId(getContext());
		}
	}

	@Override
	public void fillViewHolder(ViewGroup parentView) {
		mParentView = parentView;
		mMyView = mInflater
				.inflate(ResourceUtils.getIdentifier(getContext(), "layout",
						"xy_holder_regin_success"), null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mParentView.addView(mMyView, lp);
		initUI();
	}

	@Override
	protected void initUI() {
		mGameName = (TextView) mMyView.findViewById(ResourceUtils
				.getIdentifier(getContext(), "id", "game_name_tv"));
		mGameAccount = (TextView) mMyView.findViewById(ResourceUtils
				.getIdentifier(getContext(), "id", "game_account_tv"));
		mGamePwd = (TextView) mMyView.findViewById(ResourceUtils
				.getIdentifier(getContext(), "id", "game_pwd_tv"));
		mMyView.findViewById(
				ResourceUtils.getIdentifier(getContext(), "id", "reg_save_tv"))
				.setOnClickListener(this);
		mMyView.findViewById(
				ResourceUtils.getIdentifier(getContext(), "id", "reg_close_tv"))
				.setOnClickListener(this);

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Ids are looked up by name at runtime, so each click resolves them again before
		// comparing.
		if (v.getId() == ResourceUtils.getIdentifier(getContext(), "id",
				"reg_save_tv")) {
			screenshot();
		} else if (v.getId() == ResourceUtils.getIdentifier(getContext(), "id",
				"reg_close_tv")) {
			AccountManager.getInstance().loadResourceId(getContext());
		}
	}

	@Override
	public void updataViewHolder(Message msg) {

	}

	@Override
	public void onSuccess(NetWorkAction action, NetResponse response) {
		switch (action) {
		case EVENT_LOGIN:
			// Code 0 means success. The saved credentials are read back from the views, so they
			// must still hold what login sent.
			if (response.getCode() == 0) {
				String gamePwd = mGamePwd.getText().toString();
				String gameName = mGameAccount.getText().toString();
				AccountManager.getInstance().saveLoginResult(response,
						gamePwd, gameName);

				AccountManager.getInstance().loadResourceId(getContext());

			} else {
				ToastUtils.showToast(getContext(),
						response.getMessage() + "");
			}
			break;
		}
	}

	/**
	 * The fields are null until initUI has run.
	 */
	public void showAccountPwdInfo(String gameName, String gamePwd) {
		mGameAccount.setText(gameName);
		mGamePwd.setText(gamePwd);
	}
}
