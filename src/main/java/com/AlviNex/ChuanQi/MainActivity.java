/*
 * Bridges the game's base activity to XYPaySDK. The overridden MainActivityBase hooks start login,
 * account change, payment, logout, role event reporting and phone binding in the SDK. Results go
 * back to the game as JSON strings through sendCallback under fixed callback names. initOnCreate
 * must run first, since it initializes the SDK and gives it this activity's handler. The payment
 * user id is read from PreferenceUtils and is cleared on account change.
 */
package com.AlviNex.ChuanQi;

import android.Manifest;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.FloatActionUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.dalvolin.utils.DalvoLinAnchor;
import com.xy.xypay.bean.BindPhoneResult;
import com.xy.xypay.bean.GameEventData;
import com.xy.xypay.bean.LoginResult;
import com.xy.xypay.bean.LogoutResult;
import com.xy.xypay.bean.PayArgsCheckResult;
import com.xy.xypay.bean.XPayArg;
import com.xy.xypay.inters.XYBindPhoneCallback;
import com.xy.xypay.inters.XYLoginCallback;
import com.xy.xypay.inters.XYLogoutCallback;
import com.xy.xypay.inters.XYPayCallback;
import com.xy.xypay.utils.XYPaySDK;

import my.alvinex.common.MainActivityBase;
import my.alvinex.common.data.ExtendData;
import my.alvinex.common.data.PayData;
import my.alvinex.common.platform.ApkInstaller;

import org.json.JSONObject;

public class MainActivity extends MainActivityBase
{
	
	private static final int CALL_QUIT = 1;
	private static final int CALL_RESUME = 2;
	
	/**
	 * Method names passed to sendCallback for login results and for the adult-status check.
	 */
	public static final String CALLBACK_LOGIN = "OnLoginSuc";
	public static final String CALLBACK_AUTH = "OnAuthResult";

	@Override
	public void initOnCreate() {
		requestPermission();

		// setHandler passes the handler field, which already exists because field initializers run
		// before any method.
		XYPaySDK.init(this.getApplication(), new BaseAnchorImpl(), new DalvoLinAnchor(), this.getFragmentManager());
		XYPaySDK.setHandler(this.handler);
	}
	
	private void requestPermission(){
        // Asks for phone state and storage read and write access. 100 is the request code, and
        // this class does not override the result callback.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
    }

	@Override
	public void login() {
		// Result codes are handled by value: 1001 forwards the result to onLoginCallback, and
		// 1000, 1002 and 1003 show a toast. 1002 also sets the change-account flag to Y, and any
		// other code does nothing.
		XYPaySDK.login(this, new XYLoginCallback() {
            @Override
            public void onLogin(LoginResult loginResult) {
                if (loginResult.getCode() == 1001) {
                	onLoginCallback(loginResult);
                } else if (loginResult.getCode() == 1000) {
                    Toast.makeText(MainActivity.this, "APP_ID未在AndroidManifest.xml中配置", Toast.LENGTH_LONG).show();
                } else if (loginResult.getCode() == 1002) {
                    Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                    PreferenceUtils.setHasChangeAccount(MainActivity.this,"Y");
                } else if (loginResult.getCode() == 1003) {
                    Toast.makeText(MainActivity.this, "登录取消", Toast.LENGTH_LONG).show();
                }
            }
        });
	}
	
	void onLoginCallback(LoginResult loginResult)
	{
		// A failed put is ignored, so the JSON may hold fewer keys but is still sent. The
		// adult-status callback always follows it.
		JSONObject obj = new JSONObject();
        try{
        	obj.put("Code", loginResult.getCode());
        	obj.put("Message", loginResult.getMessage());
        	obj.put("OpenUid", loginResult.getOpenUid());
        	obj.put("IsBindPhone", loginResult.isBindPhone());
        }catch(Exception e) {
        }
        sendCallback(CALLBACK_LOGIN, obj.toString());
        sendAuthResult();
	}
	
	void sendAuthResult()
	{
		// Unlike the login payload, any exception here skips the callback entirely, since
		// sendCallback sits inside the try.
		try{
			JSONObject obj = new JSONObject();
			obj.put("isAdult", XYPaySDK.isAdult());
			sendCallback(CALLBACK_AUTH, obj.toString());
		}catch(Exception e) {
			
		}
	}

	@Override
    public void login(String info) {

    }

	@Override
	public void pay(String payinfo) {
		Log.e("=pay=",payinfo);
		// Parsed order fields are copied one to one into the SDK argument. OPEN_UID instead comes
		// from the uid saved in preferences, which changeAccount sets to an empty string.
		PayData pd = PayData.parse(payinfo);
		
		XPayArg arg = new XPayArg();
		arg.APP_USER_ID = pd.userId;
		arg.NOTIFY_URI = pd.notifyUri;
		arg.AMOUNT = pd.amount;
		arg.APP_EXT1 = pd.appExt1;
		arg.APP_EXT2 = pd.appExt2;
		arg.APP_NAME = pd.appName;
		arg.APP_ORDER_ID = pd.orderId;
		arg.APP_USER_NAME = pd.userName;
		arg.PRODUCT_ID = pd.productId;
		arg.OPEN_UID = PreferenceUtils.getUid(this);
		arg.SID = pd.sid;
		arg.PRODUCT_NAME =pd.productName;
		XYPaySDK.pay(this, arg,  new XYPayCallback() {
            @Override
            public void onPayFinished(int getPayStatus) {
                // 5000, 5001 and 5002 only pick a log line; every status, listed or not, is
                // forwarded to onPayCallback.
                switch (getPayStatus) {
                    case 5000:
                        Log.i("getPayStatus" + getPayStatus, "支付成功");
                        break;
                    case 5001:
                        Log.i("getPayStatus" + getPayStatus, "支付失败");
                        break;
                    case 5002:
                        Log.i("getPayStatus" + getPayStatus, "支付取消");
                        break;
                }
                
                onPayCallback(getPayStatus);
            }

            // Pre-check of the pay arguments. Each listed non-zero code shows a toast naming the
            // invalid field, while 0 and unlisted codes show nothing. None of these codes reaches
            // onPayCallback.
            @Override
            public void onStart(PayArgsCheckResult payArgsCheckResult) {
                //支付预校验
                switch (payArgsCheckResult.getCode()) {
                    case 1000:
                        Toast.makeText(MainActivity.this, "支付参数未配置", Toast.LENGTH_LONG).show();
                        break;
                    case 1001:
                        Toast.makeText(MainActivity.this, "支付回调函数未配置", Toast.LENGTH_LONG).show();
                        break;
                    case 1002:
                        Toast.makeText(MainActivity.this, "金额无效", Toast.LENGTH_LONG).show();
                        break;
                    case 1003:
                        Toast.makeText(MainActivity.this, "app_id无效,请检查AndroidManifest.xml文件", Toast.LENGTH_LONG).show();
                        break;
                    case 1004:
                        Toast.makeText(MainActivity.this, "应用名称无效", Toast.LENGTH_LONG).show();
                        break;
                    case 1005:
                        Toast.makeText(MainActivity.this, "订单号无效", Toast.LENGTH_LONG).show();
                        break;
                    case 1006:
                        Toast.makeText(MainActivity.this, "用户编号(角色)为空", Toast.LENGTH_LONG).show();
                        break;
                    case 1007:
                        Toast.makeText(MainActivity.this, "角色名为空", Toast.LENGTH_LONG).show();
                        break;
                    case 1008:
                        Toast.makeText(MainActivity.this, "通知服务器地址为空", Toast.LENGTH_LONG).show();
                        break;
                    case 1009:
                        Toast.makeText(MainActivity.this, "用户open_uid为空", Toast.LENGTH_LONG).show();
                        break;
                    case 1010:
                        Toast.makeText(MainActivity.this, "产品号为空", Toast.LENGTH_LONG).show();
                        break;
                    case 1011:
                        Toast.makeText(MainActivity.this, "产品名称为空", Toast.LENGTH_LONG).show();
                        break;
                    case 1012:
                        Toast.makeText(MainActivity.this, "未登录或APP_KEY无效", Toast.LENGTH_LONG).show();

                        break;
                    case 8888:
                        Toast.makeText(MainActivity.this, "未调用XYPaySDK.init()方法.", Toast.LENGTH_LONG).show();
                        break;
                    case 0:
                        break;
                }
            }
        });

	}
	
	private void onPayCallback(int state)
	{
		// Sends the raw pay status as a state field under ApkInstaller.PAY_CALLBACK; for example,
		// status 5001 is sent as {"state":5001}.
		JSONObject obj = new JSONObject();
        try{
        	obj.put("state", state);            	
        }catch(Exception e) {
        	
        }
        sendCallback(ApkInstaller.PAY_CALLBACK, obj.toString());
	}

	@Override
	public void logoutAccount() {
	}

	@Override
	public void changeAccount() {
		// Clears the saved uid and tells the game the user logged out before the SDK account
		// switch. The switch starts 500 ms later on a handler for the calling thread.
		PreferenceUtils.setUid(this, "");
		sendLogoutCallback("");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Same code handling as login, except that a 1002 failure does not set the
				// change-account flag.
				XYPaySDK.changAccount(MainActivity.this, new XYLoginCallback() {
					@Override
					public void onLogin(LoginResult loginResult) {
						if (loginResult.getCode() == 1001) {
		                	onLoginCallback(loginResult);
						} else if (loginResult.getCode() == 1000) {
							Toast.makeText(MainActivity.this, "APP_ID未在AndroidManifest.xml中配置", Toast.LENGTH_LONG).show();
						} else if (loginResult.getCode() == 1002) {
							Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_LONG).show();
						} else if (loginResult.getCode() == 1003) {
							Toast.makeText(MainActivity.this, "登录取消", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}, 500);
	}
	
	/**
	 * The callback returns false for every message, so the Handler still runs its own
	 * handleMessage afterwards; only CALL_QUIT triggers work here.
	 */
	public Handler handler = new Handler( new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (message.what == CALL_QUIT) {
				XYPaySDK.hideFloatWindow(MainActivity.this);
				changeAccount();
			}
			return false;
		}
	});
	
	@Override
	public void logout() {
		XYPaySDK.logout(this, new XYLogoutCallback() {
			@Override
			public void onLogout(LogoutResult logoutResult) {
				// CODE_EXIT queues a toast and then ends the process at once with System.exit;
				// CODE_FORUM only shows a toast.
				switch (logoutResult.getCode()) {
				case LogoutResult.CODE_EXIT:
					Toast.makeText(MainActivity.this, "退出游戏",Toast.LENGTH_LONG).show();
					System.exit(0);
					break;
				case LogoutResult.CODE_FORUM:
					Toast.makeText(MainActivity.this, "进入论坛",Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void submitExtendData(String data) {

        // Only types 2, 3 and 7 are reported, and each first sends one event whose data_type is
        // the type. After that, 2 calls createRole, 3 calls roleLogin and sends a second event
        // with data_type 9 before returning, and 7 sends a second event with data_type 8. Other
        // types do nothing.
        ExtendData sd = ExtendData.parse(data);
        int type = sd.type;
        if (type == 2||type == 3||type == 7)
        {
			GameEventData eventData = new GameEventData();
			eventData.role_id = sd.roleId;
			eventData.role_name = sd.roleName;
			// server_id takes a String, so the parsed server id is converted.
			eventData.server_id = String.valueOf(sd.serverId);
			eventData.server_name = sd.serverName;
			eventData.level = sd.level;
			eventData.job = sd.job;
			eventData.data_type = String.valueOf(type);
			XYPaySDK.gameEventData(eventData);

			if(type == 2){
				//角色创建成功时上报
				XYPaySDK.createRole(eventData.role_id,eventData.server_id,eventData.role_name);
			}

        	//角色进入游戏时调用
			if (type == 3){
				//角色登录
				XYPaySDK.roleLogin(eventData.role_id,eventData.server_id,eventData.role_name,eventData.level,eventData.job);
				// The same eventData object is reused, so only data_type differs from the first
				// report.
				eventData.data_type = "9";
				XYPaySDK.gameEventData(eventData);
				return;
			}

			if (type == 7)
			{
				eventData.data_type = "8";
				XYPaySDK.gameEventData(eventData);
			}
        }
	}
	
	/**
	 * hotStart, userinfo and hotEnd take a View, the signature layout onClick handlers need.
	 */
	public void hotStart(View v){
		XYPaySDK.hotActivation(this,"hotStart");
	}
	
	public void userinfo(View v){
		XYPaySDK.userInfo(this);
	}


    public void hotEnd(View v) {
        XYPaySDK.hotActivation(this,"hotEnd");
    }

	/**
	 * Shows a toast only when binding succeeded; unlike showBindPhonePage, nothing is sent to the
	 * game from here.
	 */
	public void getBindPhone() {
		//后台获取绑定手机号
		XYPaySDK.getBindPhone(this, new XYBindPhoneCallback() {
			@Override
			public void onBindPhone(BindPhoneResult result) {
				if (result.isBindSuccess()) {
					Toast.makeText(MainActivity.this, result.getOpenUid()+"绑定成功", Toast.LENGTH_LONG).show();

				}
			}
		});
	}

	@Override
	public void showBindPhonePage(String showBindPhonePage) {
		// Ignores its string argument and calls the View overload with null; that overload does
		// not read v.
		showBindPhonePage((View) null);
	}

	public void showBindPhonePage(View v) {
		// On a successful bind the game gets ApkInstaller.BIND_PHONE_CALLBACK with an empty
		// payload; a failed bind sends nothing.
		XYPaySDK.showBindPhone(this, new XYBindPhoneCallback() {
			@Override
			public void onBindPhone(BindPhoneResult result) {
				if (result.isBindSuccess()) {
					sendCallback(ApkInstaller.BIND_PHONE_CALLBACK, "");
				}
			}
		});
	}

	@Override
	public void startGameCenter() {
		FloatActionUtils.openTab(this, 7);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
