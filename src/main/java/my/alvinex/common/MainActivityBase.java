/*
 * Serves as the abstract base activity for a game shell: subclasses supply initOnCreate and the
 * login, logout, account, extend-data and pay methods, and may override the other defaults.
 * onCreate sets up the window, runs the subclass hook, schedules an asset update check, listens
 * for display cutout insets and binds the screen recording service. Screen recording works as a
 * toggle through ScreenRecordHelper; the user's capture consent arrives in onActivityResult, and
 * outcomes are reported through sendCallback under IsCanScreenRecord. The notchHeight field is
 * written by the inset listeners and read by GetMobileConfig, which reports it with the real
 * screen size.
 */
package my.alvinex.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import my.alvinex.common.base.SystemMethod;
import my.alvinex.common.config.AppConfig;
import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.file.FileUtils;
import my.alvinex.common.utils.permission.PermissionCallback;
import my.alvinex.common.utils.permission.PermissionManager;
import my.alvinex.common.screenRecord.ScreenRecordHelper;
import my.alvinex.common.screenRecord.ScreenRecordService;
import my.alvinex.common.screenRecord.ScreenRecordService.ScreenRecordBinder;
import my.alvinex.common.update.manager.AssetUpdater;
import my.alvinex.common.update.manager.locator.ManagerLocator;

import org.json.JSONObject;

public abstract class MainActivityBase extends SystemMethod {

    /**
     * Request code that onActivityResult matches to recognise the screen capture consent result;
     * results with any other code are ignored there.
     */
    public static final int RECORD_REQUEST_CODE=101;

    /**
     * Kept so onDestroy can unbind the same connection; it is set to null after unbinding.
     */
    private ServiceConnection mServiceConnection;

    /**
     * Cutout width in pixels, 0 until an inset listener sees a cutout with bounding rectangles on
     * API 28 or later; GetMobileConfig reads it.
     */
    int notchHeight = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		//设置公共库版本
		AppConfig.commonLibVersion = 2;	
        super.init();

		CommonUtils.setupWindow(this);
		// The subclass hook runs after the window is set up and before the update check and
		// recording setup below.
		this.initOnCreate();

		// The check is posted to this thread's queue with a 100 ms delay, so it cannot run until
		// onCreate has returned.
		Handler handler = new Handler();   
		handler.postDelayed(new Runnable() {   
		   public void run() {   
			  ManagerLocator.get(AssetUpdater.class).checkUpdate(false);
		   }   
		}, 100); 


		//获取刘海屏数据回调
		getNotchParams();

		// The helper is initialised before the service is bound; the recording listener is
		// registered in startScreenRecordService.
		ScreenRecordHelper.init(MainActivityBase.this);
		startScreenRecordService();

	}

/*
 * ---------------------------------------------------------------------------
 *子类可以 覆写的
 * ---------------------------------------------------------------------------
 */
	public abstract void initOnCreate();

    public void submitmyBuyData(String BuyCallback) {}
    
   
    /**
     * Returns the version name string, the same value as getCurAPKVersion, not a numeric code.
     */
    public String getVersionCode(){
		return AppConfig.versionName;
    }

    
    //获取版本号
    /**
     * @ApiName : 获取版本号
     */
    public String getCurAPKVersion(){
    	return AppConfig.versionName;
    }
    /**
     * @ApiName : 获取包名
     */
    public String getApplicationName(){
    	return this.getPackageName();
    }

	/**
	 * 返回该项目的包名
	 * @return  返回该项目的包名
	 */
	public String getDefaultPackageName() {
		return AppConfig.defaultPackageName;
	}
    /**
     * @ApiName : 版本号
     */
    public int getCommonLibVersion(){

    	return AppConfig.commonLibVersion;
    }
    
    public abstract void login();
    public abstract void login(String jsonObject);
    public abstract void logout();
    public abstract void changeAccount();
    public abstract void logoutAccount();
    
    public abstract void submitExtendData(String data);
    
    public abstract void pay(String payinfo);
    /**
     * Default game version; subclasses may override it.
     */
    public int getGameVersion() {
        return 2;
    };

	public String GetServerConfigData(){
		return AppConfig.serverConfigData;
	}

    /**
     * Maps the updater's boolean version check to the strings "1" for true and "-1" for false.
     */
    public String CheckAssestVersion() {
        if (ManagerLocator.get(AssetUpdater.class).checkVersion()) {
            return "1";
        }
        return "-1";
    }

    public int CheckAssestUnZiping() {
        // Reads the updater's current unzip status field directly, so the returned values are
        // whatever AssetUpdater stores there.
        return ManagerLocator.get(AssetUpdater.class).unzipState.status;
    }

    /**
     * No-op defaults that subclasses override when their platform needs them.
     */
    public void GetServerVersionURL(){}

    public void SendToken(String Returninfo){}

    public void Transferred(){}

	public void enterGame(String GestureInfo){}

	public void loginServer(String loginInfo) {}

	public void showBindPhonePage(String showBindPhonePage) {}

	public void CreateRole(String createRole) {}

	public void startGameCenter() {}

    /**
     * Defaults: an empty verified status, and no package reported as installed.
     */
    public String getVerifiedStatus() {
		return "";
	}

	public boolean CheckInstall(String packageName){
		return false;
	}


	public String getCurABI(){
		return AppConfig.appCpu;
	}


    /**
     * 重启应用
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void restartApplication(String packageName) {

    	// Uses the launch intent of this app's own package, built from the base context's package
    	// name.
    	Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
    	intent.putExtra("REBOOT", "reboot");
    	// FLAG_ONE_SHOT lets the pending intent fire once; FLAG_IMMUTABLE stops its holder from
    	// altering the intent.
    	PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    	AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    	//it will launch the main activity after 10ms
    	mgr.set(AlarmManager.RTC, System.currentTimeMillis()+10, restartIntent);
    	android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * Ends this app's process at once; any exception is ignored.
     */
    public void killProcess() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the window setup each time the activity regains focus, not on focus loss.
        if (hasFocus) {
            CommonUtils.setupWindow(this);
        }
    }

    /**
     * The last requested recording state: true after a start request, false after a stop request.
     */
    private boolean isRecord=false;

    /**
     * Registered with ScreenRecordHelper in startScreenRecordService; an error message is shown as
     * a short toast before the state is reset and reported.
     */
    private ScreenRecordHelper.ScreenRecordListener recordListener = new ScreenRecordHelper.ScreenRecordListener() {
        @Override
        public void onError(String error) {
            Toast.makeText(MainActivityBase.this, error, Toast.LENGTH_SHORT).show();
            // An error is reported with the same "2" code as a denied request, and resets the toggle
            // the same way.
            isRecord=false;
            sendCallback("IsCanScreenRecord","2");
        }
    };

    /**
     * 支持录屏版本，开始或停止录屏操作
     */
    public void StartOrStopScreenRecord(){
        // isRecord tracks what was last requested, not whether recording actually started. It is
        // reset when recording stops by leaving the app, on an error and on denial.
        if(isRecord){
            isRecord=false;
            ScreenRecordHelper.stopRecord(this);
        }else{
            isRecord=true;
            // Only consent is requested here; startRecord is called in onActivityResult once the
            // RECORD_REQUEST_CODE result comes back OK.
            ScreenRecordHelper.requestRecord(MainActivityBase.this);
        }
    }

    private void startScreenRecordService(){
        // On connect, the binder is cast to ScreenRecordBinder so the service instance can be
        // handed to the helper; on disconnect, the helper keeps the service it was given.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ScreenRecordBinder binder = (ScreenRecordBinder) service;
                ScreenRecordService recordService = binder.getService();
                ScreenRecordHelper.setService(recordService);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent(this, ScreenRecordService.class);
        // BIND_AUTO_CREATE creates the service if needed and keeps it while this activity is
        // bound; the binding is undone in onDestroy.
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        ScreenRecordHelper.setRecordListener(recordListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==RECORD_REQUEST_CODE){
            if (resultCode == RESULT_OK) {
                // Consent is reported as "1" before recording starts; a failure in startRecord is
                // only printed, and the "1" is not withdrawn.
                sendCallback("IsCanScreenRecord","1");
                // The capture dialog made Android call onUserLeaveHint, which reset the toggle.
                isRecord=true;
                try {
                    ScreenRecordHelper.startRecord(resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Denial or cancellation resets the toggle, reports "2" and shows a toast.
                isRecord=false;
                sendCallback("IsCanScreenRecord","2");
                Toast.makeText(MainActivityBase.this, "拒绝录屏", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onDestroy() {
        // Stops any recording before unbinding, then clears the connection so it is not unbound a
        // second time.
        ScreenRecordHelper.stopRecord(this);
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
            mServiceConnection = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        // Calls stopRecord whenever the user moves away from the activity, and clears the toggle
        // to match.
        ScreenRecordHelper.stopRecord(this);
        isRecord=false;
        super.onUserLeaveHint();
    }



        /**
         * getMethod searches the public methods of the runtime subclass and its superclasses, and
         * it throws instead of returning null, so a missing method ends in the catch. "Share" is
         * looked up with an (int, String) signature and every other name with no parameters. For
         * example, "login" gives true through the public no-argument login, while "pay" gives
         * false because pay exists only with a String parameter.
         */
        public boolean IsContainsMethod(String methodStr) {
            try{
                Method method = null;
                if("Share".equals(methodStr)){
                    method = getClass().getMethod(methodStr, new Class[]{int.class,
                            String.class});
                }else{
                    method = getClass().getMethod(methodStr, (Class<?>[]) null);
                }
                if(method != null){
                    return true;
                }else{
                    return false;
                }

            }catch(NoSuchMethodException e ){
                return false;
            }
        }




        /**
         * Returns whether RECORD_AUDIO is granted at call time. When it is not, a request with
         * code 3 is started and false is still returned; the answer arrives later in
         * onRequestPermissionsResult.
         */
        public boolean reqAudioPermission() {

            PermissionManager.getInstance();
            boolean hasPermission = PermissionManager.hasPermission(this , Manifest.permission.RECORD_AUDIO);

            if(!hasPermission) {
                PermissionManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 3, new PermissionCallback() {
                    @Override
                    public void onGranted() {

                    }
                });
            }
            return hasPermission;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode,
                                               @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Forwards every permission result to PermissionManager with the request code and
            // permission names, but without grantResults.
            PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions);
        }

        /**
         * Ignores its argument and reports IsCompleteSwitch with an empty value.
         */
        public void selectVersion(int verios){
            sendCallback("IsCompleteSwitch","");
        }


        /**
         * CommonRes 兼容性问题,
         * 先判断是否存在这个文件夹，如果存在先删掉
         */
        private void checkAndDelOldDir() {
            String path = CommonUtils.getStoragePath(this)+"/CommonRes";
            File oldDir = new File(path);
            // delOk starts false, so if CommonRes is absent or cannot be deleted, neither
            // IndependentRes folder is touched. If IndependentRes_HJ is absent, delOk stays true
            // from CommonRes and IndependentRes_WZ is still deleted.
            boolean delOk = false;
            if(oldDir.exists()){
                delOk = FileUtils.deleteDir(oldDir);
            }
            // 如果CommonRes那个文件删除成功，就删除 IndependentRes_HJ
            if(delOk){
                String path2 = CommonUtils.getStoragePath(this)+"/IndependentRes_HJ";
                oldDir = new File(path2);
                if(oldDir.exists()){
                    delOk = FileUtils.deleteDir(oldDir);
                }
            }
            // 删除 IndependentRes_WZ
            if(delOk){
                String path2 = CommonUtils.getStoragePath(this)+"/IndependentRes_WZ";
                oldDir = new File(path2);
                if(oldDir.exists()){
                    FileUtils.deleteDir(oldDir);
                }
            }
        }

        /**
         * 返回屏幕真实宽高和刘海高度的JSON
         *
         * */
        public String GetMobileConfig() {
            int widthRealPixels = 0;//设备屏幕宽度
            int heightRealPixels = 0;//设备原始屏幕高度
            JSONObject jsonObject = new JSONObject();

            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics gives the full display size including system bar areas, in the
            // current orientation, for example
            // {"realWidth":1080,"realHeight":2340,"notchHeight":0}.
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            widthRealPixels = dm.widthPixels;
            heightRealPixels = dm.heightPixels;
            try{
                jsonObject.put("realWidth", widthRealPixels);
                jsonObject.put("realHeight", heightRealPixels);
                // This is still 0 if no inset pass has found a notch yet.
                jsonObject.put("notchHeight", notchHeight);
            }catch (Exception e){

            }
            return jsonObject.toString();
        }

        public void getNotchParams(){

            // DisplayCutout exists only from API 28, so on older devices notchHeight stays 0.
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.P){
                return;
            }
            // Once a notch width is known, no listener is registered again.
            if (notchHeight!=0){
                return;
            }
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    int safeInsetTop=0;
                    if (displayCutout != null) {
                        // After notchHeight is set, later inset passes return early without
                        // logging or recomputing.
                        if (notchHeight!=0){
                            return insets;
                        }
                        int safeInsetLeft = displayCutout.getSafeInsetLeft();
                        int safeInsetRight = displayCutout.getSafeInsetRight();
                        safeInsetTop = displayCutout.getSafeInsetTop();
                        int safeInsetBottom = displayCutout.getSafeInsetBottom();
                        Log.e("TAG","安全区域距离屏幕左边的距离 SafeInsetLeft:" + safeInsetLeft);
                        Log.e("TAG","安全区域距离屏幕右部的距离 SafeInsetRight:" + safeInsetRight);
                        Log.e("TAG","安全区域距离屏幕顶部的距离 SafeInsetTop:" + safeInsetTop);
                        Log.e("TAG","安全区域距离屏幕底部的距离 SafeInsetBottom:" + safeInsetBottom);
                        List<Rect> rects = displayCutout.getBoundingRects();
                        if (rects == null || rects.size() == 0) {
                            Log.e("TAG", "不是刘海屏");
                        } else {
                            // Takes the larger of the left and right safe insets, so left 0 and
                            // right 89 gives 89; the top inset is logged but not used.
                            notchHeight = Math.max(safeInsetLeft, safeInsetRight);
                            Log.e("TAG", "刘海屏数量:" + rects.size()+"  notchHeight="+notchHeight);
                            for (Rect rect : rects) {
                                Log.e("TAG", "刘海屏区域：" + rect);
                            }
                        }
                    }

                    return insets;
                }
            });
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // Replaces the listener from getNotchParams with one that has no notchHeight guard, so
            // every inset pass after a configuration change recomputes the value and sends
            // RefreshAdapt.
            if (Build.VERSION.SDK_INT>=28){
                getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener(){

                    @Override
                    public WindowInsets onApplyWindowInsets(View v,
                                                            WindowInsets insets) {
                        DisplayCutout displayCutout = insets.getDisplayCutout();
                        if (displayCutout != null) {
                            int safeInsetLeft = displayCutout.getSafeInsetLeft();
                            int safeInsetRight = displayCutout.getSafeInsetRight();
                            int safeInsetTop = displayCutout.getSafeInsetTop();
                            int safeInsetBottom = displayCutout.getSafeInsetBottom();
                            List<Rect> rects = displayCutout.getBoundingRects();
                            // With a cutout but no bounding rectangles, notchHeight keeps its
                            // previous value, yet the callback is still sent.
                            if (rects == null || rects.size() == 0) {
                                Log.e("TAG", "不是刘海屏");
                            } else {
                                notchHeight = Math.max(safeInsetLeft, safeInsetRight);
                            }
                        }else{

                            // With no cutout at all, the listener returns without sending
                            // RefreshAdapt.
                            return insets;
                        }
                        sendCallback("RefreshAdapt",GetMobileConfig());
                        return insets;
                    }

                });
            }

        }

    }
