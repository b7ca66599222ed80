/*
 * Static helpers that share global state: a list of activities kept in the order added, the newest
 * treated as current, and one loading dialog guarded by a counter. Each showProgress call climbs
 * to the outermost activity, increments progressNum, restarts the progress timeout timer and shows
 * or reuses the dialog; each dismissProgress decrements, and the dialog goes away only when the
 * count reaches 0. setAction records network actions in actionStack, and validateCancelActionStack
 * consumes matches from a separate cancel list.
 */
package com.ralvinex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralvinex.net.HttpRequester;
import com.ralvinex.net.NetWorkAction;

import java.util.ArrayList;

public class YpfUtils {

    /**
     * Shared by every showProgress call; null after dismissProgress runs at count 0.
     */
    private static Dialog mLoadingDialiog = null;
    
    /**
     * getCurrentActivity returns this in preference to the stack while it is non-null and not
     * finishing; getCurrentContext ignores it.
     */
    public static Activity currentTopActivity;
    
    /**
     * Created lazily; index 0 is the oldest activity and the last element is treated as current.
     */
    private static ArrayList<Activity> activityStack;
    
    private static CountDownTimer exitAppTimer;
    
    private static CountDownTimer progressExitTimer;
    
    /**
     * Number of showProgress calls not yet matched by dismissProgress; clamped at 0.
     */
    static int progressNum;
    
    static final String LOG_TAG = "PullToRefresh";
    
    static ArrayList<NetWorkAction> actionCancelStack;

    
    static ArrayList<NetWorkAction> actionStack;

    /**
     * 进度条计数加1，并重新开始进度条超时计时
     */
    private static void addProgress() {
    	// The timeout timer restarts on every increment, so it measures from the latest
    	// showProgress.
    	startProgressExitTimer();
        progressNum++;
    }
    

    /**
     * add activity in stack
     * @param activity
     * @return none
     */
    public static void addToStack(Activity activity) {
        if (null == activityStack) {
        	activityStack = new ArrayList<Activity>();
        }
        activityStack.add(activity);
    }
    
    public static void clearHomeStack() {
    	if(null!=activityStack){
    		// Finishes from the oldest forward until one entry remains: [A, B, C] finishes A and B
    		// and leaves [C].
    		while(activityStack.size()>1){
    			Activity activity = activityStack.remove(0);//移除最老的那个
    			if(null!=activity){
    				activity.finish();
    			}
    		}
    	}
    }

    private static void desProgress() {
        progressNum--;
    }
    /**
     * <p/>
     * 根据progressNum的值判断是否关闭进度条
     */
    public static void dismissProgress() {
        desProgress();// 无论是否有对话框显示均减1
        // Example: two showProgress calls then one dismiss leave 1 and the dialog stays; the
        // second dismiss reaches 0 and hides it. An unmatched dismiss goes to -1 and is clamped to
        // 0.
        if (progressNum <= 0) {
            progressNum = 0;
            try {
                if (null != mLoadingDialiog) {
                    Activity owner = mLoadingDialiog.getOwnerActivity();
                    if ((null != owner) && (!owner.isFinishing())){
                    	mLoadingDialiog.dismiss();
					}
                }
                // Cleared even when the owner was finishing and the dialog was not dismissed, so
                // the next showProgress creates a new one.
                mLoadingDialiog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 结束栈中所有的activity
     */ 
    public static void exitApp(Context context) {
        // Finishes every non-null entry; the list itself is left as it is.
        if (null!= activityStack) {
            for (Activity act : activityStack) {
                if (null!=act) {
                    act.finish();
                }
            }
        }
    }
    
    /**
     * 
     * @return 得到当前activity
     */
    public static Activity getCurrentActivity() {
    	if (null != currentTopActivity && !currentTopActivity.isFinishing()) {
    		return currentTopActivity;
    	}
    	Activity result = null;
        // The stack fallback returns the newest entry without checking isFinishing.
        if (null == activityStack || activityStack.size() <= 0) {
            result = null;
        } else {
        	result = activityStack.get(activityStack.size() - 1);
        }
        return result;
    }
    
    public static Context getCurrentContext() {
        Context context = null;
        if (null == activityStack || activityStack.size() <= 0) {
            // With an empty stack this falls back to BaseAnchorImpl.sAppContext, not an Activity.
            context = BaseAnchorImpl.sAppContext;
        } else {
            context = activityStack.get(activityStack.size() - 1);
        }
        return context;
    }
    
    /**
     * One key listener shared by every loading dialog that showProgressDialog creates.
     */
    private static DialogInterface.OnKeyListener onKeyListener = new LoadingKeyListener();
    
    /**
     * 结束并移出栈中第一个属于该类的activity
     * @param cls
     */
    public static void popActivity(Class cls) {
        if (null != activityStack) {
            // Searches oldest first and matches the exact class, so subclasses do not match; only
            // the first match is removed and finished.
            for (int i = 0; i < activityStack.size(); i++) {
                Activity activity = activityStack.get(i);
                if (null != activity && activity.getClass().equals(cls)) {
                    popFromStack(activity);
                    activity.finish();
                    return;
                }
            }
        }
    }

    public static void popFromStack(Activity activity) {
        if (null == activityStack) {
        	// Created here too so a remove on an empty stack does not throw.
        	activityStack = new ArrayList<Activity>();
        }
        activityStack.remove(activity);
    }
    
    /**
     * 检测当前请求是否已被取消
     * @param request (当前请求)
     * @return
     */
    public static boolean validateCancelActionStack(HttpRequester request) {
        boolean result = false;
        // A found request is removed, so the cancel is reported once; a second check for it
        // returns false.
        if (null != actionCancelStack && actionCancelStack.size() > 0) {
            if (actionCancelStack.contains(request)) {
                result = true;
                actionCancelStack.remove(request);
            }
        }
        return result;
    }

    /**
     * this method is set the action for the request
     * 
     * @param action
     */
    public static void setAction(NetWorkAction action) {
        if (actionStack == null) {
            actionStack = new ArrayList<NetWorkAction>();
        }
        // A null action creates the list but adds nothing.
        if(null!=action){
        	actionStack.add(action);
        }
        
    }
    
    public static void hideSoftInput(Activity activity){
    	//隐藏 输入键盘
    	View currentFocus = activity.getWindow().peekDecorView();
		if (null != currentFocus) {
			InputMethodManager inputmanger = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);   
		    inputmanger.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
    }
    
    /**
     * 开启通用的进度条，如果当前页面(Activity)有未关闭进度条，则不会关闭已显示的进度条
     */
    public static void showProgress() {
    	Activity now = getCurrentActivity();
        // With no live current activity the count is not incremented, so a paired dismissProgress
        // would go to -1 and be clamped to 0.
        if(null!=now&& !now.isFinishing()){
        	Activity activity = now;
            Activity parentActivity = activity.getParent();
            // Climbs getParent to the outermost activity so the dialog of an embedded child
            // activity is owned by its top-level parent.
            while (null != parentActivity) {
                activity = parentActivity;
                parentActivity = parentActivity.getParent();
            }
            addProgress();
            showProgressDialog(activity);
        }
        
    }

    /**
     * 开启通用的进度条，在网络请求之前开启进度条数值自动加1， showProgress()与dismissProgress()两个方法配对使用
     * 
     * @param activity
     *            开启进度条的Activity
     */
    public static void showProgress(Activity activity, int info) {
    	if( (null!=activity)&&(!activity.isFinishing())){
    		Activity parentActivity = activity.getParent();
            while (null != parentActivity) {
                activity = parentActivity;
                parentActivity = parentActivity.getParent();
            }
            addProgress();
            showProgressDialog(activity);
    	}
    }

    
    public static void showProgress(NetWorkAction action) {
    	Activity nowActivity = getCurrentActivity();
        if (null!= nowActivity&& !nowActivity.isFinishing() ) {
        	Activity activity = nowActivity;
            Activity parentActivity = activity.getParent();
            while (null != parentActivity) {
                activity = parentActivity;
                parentActivity = parentActivity.getParent();
            }
            setAction(action);
            addProgress();
            showProgressDialog(activity);
        }
    }

    /**
     * 开启通用的进度条，如果当前页面(Activity)有未关闭进度条，则不会关闭已显示的进度条
     * 
     * @param activity
     *            显示进度条的Activity
     */
    public static void showProgressDialog(Activity activity) {
        try {
            // Created when none is kept or its owner activity is finishing; otherwise later calls
            // reuse it until dismissProgress clears the dialog. It cannot be cancelled, and keys
            // go to onKeyListener.
            if (null == mLoadingDialiog || mLoadingDialiog.getOwnerActivity().isFinishing()) {
                mLoadingDialiog = LoadingDialogFactory.createLoadingDialog(activity, "");
                mLoadingDialiog.setCancelable(false);
                mLoadingDialiog.setOwnerActivity(activity);
                mLoadingDialiog.setOnKeyListener(onKeyListener);
            }
            // Shown only if not already showing and its owner is alive, so repeated calls keep a
            // single dialog on screen.
            if ((null != mLoadingDialiog) && (!mLoadingDialiog.isShowing())) {
                Activity owner = mLoadingDialiog.getOwnerActivity();
                if (null != owner && (!owner.isFinishing())) {
                    mLoadingDialiog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    public static void startExitAppTimer() {
        // The old timer is cancelled first so only one exit timer runs, counting from this call.
        if (null != exitAppTimer) {
            exitAppTimer.cancel();
            exitAppTimer = null;
        }
        exitAppTimer = new ExitAppTimer();
        exitAppTimer.start();
    }

    public static void startProgressExitTimer() {
        if (null != progressExitTimer) {
            progressExitTimer.cancel();
            progressExitTimer = null;
        }
        progressExitTimer = new ProgressExitTimer();
        progressExitTimer.start();
    }

    public static void stopExitAppTimer() {
        if (null != exitAppTimer) {
            exitAppTimer.cancel();
            exitAppTimer = null;
        }
    }

    /**
     * The body is empty, so calls have no effect.
     */
    public static void warnDeprecation(String oldMethod, String newMethod) {
    }

}
