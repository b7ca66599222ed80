/*
 * Keeps process-wide UI state in static fields: tracked activities in the order added, one shared
 * loading dialog guarded by a counter of open progress requests, a list of network actions, and
 * two countdown timers. Each showProgress variant climbs to the outermost parent activity, bumps
 * the counter, restarts the progress timer and shows the dialog. dismissProgress decrements the
 * counter and hides the dialog only when the count reaches zero, so shows and dismisses must be
 * paired. The most recently added activity counts as current when currentTopActivity is unset or
 * finishing.
 */
package com.dalvolin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolin.net.NetWorkAction;
import com.dalvolin.net.XYHttpUtils;
import com.ralvinex.utils.LoadingKeyListener;

import java.util.ArrayList;

/**
 * UI相关的一些工具类，比如设置进度条
 * YpfUtils类
 */
public class YpfUtils {

    /**
     * 堆栈，缓存所有的activity
     */
    private static ArrayList<Activity> activityStack;

    /**
     * 堆栈：请求队列(已经发送请求）
     */
    static ArrayList<NetWorkAction> actionStack;

    /**
     * 堆栈：请求队列(准备取消的请求）
     */
    static ArrayList<NetWorkAction> actionCancelStack;
    /**
     * The one loading dialog, built lazily by showProgressDialog and set back to null by
     * dismissProgress once the counter reaches zero. Its owner activity is checked before it is
     * shown or dismissed.
     */
    private static Dialog mLoadingDialiog;

    /**
     * A single listener instance is shared by every loading dialog. Because the dialog is made
     * non-cancelable, key handling goes through it.
     */
    private static DialogInterface.OnKeyListener onKeyListener = new LoadingKeyListener( );

    /**
     * 进入进度状态的请求次数
     */
    static int progressNum = 0;
    static final String LOG_TAG = "PullToRefresh";

    /**
     * At most one exit timer exists: a new start cancels the previous one, and stopExitAppTimer
     * cancels it and clears the field.
     */
    private static CountDownTimer appExitTimer;

    /**
     * 当前最上面的activity
     */
    public static Activity currentTopActivity;

    /**
     * 添加进度的描述
     */
    private static void addProgress( )
    {
        // The timer restarts on every increment, so its countdown runs from the latest
        // showProgress, not the first.
        startProgressExitTimer( );
        progressNum++;
    }

    /**
     * 将某个activity加入缓存
     *
     * @param activity 参数：activity当前的activity
     */
    public static void addToStack( Activity activity )
    {
        if( activityStack == null )
        {
            activityStack = new ArrayList<Activity>( );
        }

        // Duplicates are not checked, so adding the same activity twice leaves two entries.
        // popFromStack removes only the first of them.
        activityStack.add( activity );
    }

    /**
     * 把首页之上的堆栈清掉
     */
    public static void clearHomeStack( )
    {
        if( activityStack != null )
        {
            // Removes from index 0, the oldest, until one entry remains, and finishes each removed
            // activity. The survivor is the most recently added: [A, B, C] finishes A and B and
            // keeps C.
            while( activityStack.size( ) > 1 )
            {
                Activity activity = activityStack.remove( 0 );

                if( activity != null )
                {
                    activity.finish( );
                }
            }
        }
    }

    /**
     * 减少进度的描述
     */
    private static void desProgress( )
    {
        progressNum--;
    }

    /**
     * 隐藏进度框
     */
    public static void dismissProgress( )
    {
        // Decrement comes first. After two showProgress calls the count is 2; the first dismiss
        // leaves 1 and the dialog stays, and the second reaches 0 and hides it.
        YpfUtils.desProgress( );

        // An unmatched dismiss drives the count to -1, and this branch resets it to 0.
        if( progressNum <= 0 )
        {
            // 容错处理，防止由于某种原因没有按顺序执行
            progressNum = 0;

            try
            {
                if( mLoadingDialiog != null )
                {
                    Activity activity = mLoadingDialiog.getOwnerActivity( );

                    // The dialog is dismissed only while its owner is alive. The reference is
                    // still cleared below, so the next show builds a fresh dialog.
                    if( activity != null && !activity.isFinishing( ) )
                    {
                        mLoadingDialiog.dismiss( );
                    }
                }

                mLoadingDialiog = null;

            }
            catch( Exception e )
            {
                e.printStackTrace( );
            }
        }
    }


    /**
     * 退出整个应用程序
     */
    public static void exitApp( Context context )
    {
        if( activityStack != null )
        {
            // Every tracked activity is finished, but the list itself is not emptied here.
            for( Activity activity : activityStack )
            {
                if( activity != null )
                {
                    activity.finish( );
                }
            }
        }
    }


    /**
     * 获取当前最顶部的Activity
     *
     * @return Activity
     */
    public static Activity getCurrentActivity( )
    {
        // A set, non-finishing currentTopActivity wins. Otherwise the last-added stack entry is
        // returned even if it is finishing, and null is returned when the stack is empty.
        if( currentTopActivity != null && !currentTopActivity.isFinishing( ) )
        {
            return currentTopActivity;
        }

        Activity activity = null;

        if( activityStack != null && activityStack.size( ) > 0 )
        {
            activity = activityStack.get( activityStack.size( ) - 1 );
        }

        return activity;
    }


    /**
     * 获取当前最顶部的Activity的Context
     *
     * @return Context
     */
    public static Context getCurrentContext( )
    {
        Context context = null;

        // Unlike getCurrentActivity, this ignores currentTopActivity. It falls back to the
        // application context when the stack is null or empty.
        if( activityStack != null && activityStack.size( ) > 0 )
        {
            context = activityStack.get( activityStack.size( ) - 1 );
        }
        else
        {
            context = DalvoLinAnchor.sAppContext;
        }


        return context;
    }


    /**
     * 弹出并销毁堆栈中第一个属于传入类的Activity
     */
    public static void popActivity( Class activityClass )
    {
        if( activityStack != null )
        {
            // Scans from the oldest entry. equals on Class matches the exact class only, so
            // subclasses do not match.
            for( int i = 0; i < activityStack.size( ); i++ )
            {
                Activity activity = activityStack.get( i );

                if( activity != null )
                {
                    if( activity.getClass( ).equals( activityClass ) )
                    {
                        YpfUtils.popFromStack( activity );
                        activity.finish( );
                        // Returning right after the removal stops the loop from walking a list
                        // whose indexes have just shifted.
                        return;
                    }
                }
            }
        }
    }

    /**
     * 从堆栈里面移除
     *
     * @param activity 参数：activity当前的activity
     */
    public static void popFromStack( Activity activity )
    {
        // A null list is replaced by an empty one, so the remove below is a no-op.
        if( activityStack == null )
        {
            activityStack = new ArrayList<Activity>( );
        }

        activityStack.remove( activity );
    }

    /**
     * 设置请求队列
     * @param action
     */
    public static void setAction( NetWorkAction action )
    {
        if( actionStack == null )
        {
            actionStack = new ArrayList<NetWorkAction>( );
        }

        // Null actions are ignored, and non-null ones are appended in call order.
        if( action != null )
        {
            actionStack.add( action );
        }
    }


    /**
     * 隐藏软键盘
     *
     * @param activity 参数：当前的activity对象
     */
    public static void hideSoftInput( Activity activity )
    {
        // peekDecorView returns null when the window has no decor yet, and then the keyboard is
        // left alone.
        View view = activity.getWindow( ).peekDecorView( );

        if( view != null )
        {
            InputMethodManager m = (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE );
            m.hideSoftInputFromWindow( view.getWindowToken( ), 0 );
        }
    }

    /**
     * 显示进度框
     *
     */
    public static void showProgress( )
    {
        Activity activity = YpfUtils.getCurrentActivity( );

        // When no live activity exists, the counter is not incremented. A later dismissProgress
        // then decrements unmatched and relies on the clamp at zero.
        if( activity != null && !activity.isFinishing( ) )
        {
            //强制找到最外层的父Activity
            while( activity.getParent( ) != null )
            {
                activity = activity.getParent( );
            }

            YpfUtils.addProgress( );
            YpfUtils.showProgressDialog( activity );
        }
    }

    /**
     * 显示进度框
     *
     * @param activity 参数：activity当前的activity
     */
    public static void showProgress( Activity activity, int nothing )
    {
        if( activity != null && !activity.isFinishing( ) )
        {
            //强制找到最外层的父Activity
            while( activity.getParent( ) != null )
            {
                activity = activity.getParent( );
            }

            YpfUtils.addProgress( );
            YpfUtils.showProgressDialog( activity );
        }
    }

    /**
     * 显示进度框
     *
     * @param action 参数：当前的请求
     */
    public static void showProgress( NetWorkAction action )
    {
        Activity activity = YpfUtils.getCurrentActivity( );

        if( activity != null && !activity.isFinishing( ) )
        {
            //强制找到最外层的父Activity
            while( activity.getParent( ) != null )
            {
                activity = activity.getParent( );
            }

            // The action is recorded only when a live activity exists to show the dialog.
            YpfUtils.setAction( action );
            YpfUtils.addProgress( );
            YpfUtils.showProgressDialog( activity );
        }
    }

    /**
     * 显示进度框
     *
     * @param activity
     */
    public static void showProgressDialog( Activity activity )
    {
        // Any exception while building or showing the dialog is swallowed, and the counter the
        // caller already raised stays raised.
        try
        {
            // The dialog is built only while the reference is null. Later calls with a different
            // activity reuse the dialog owned by the first one.
            if( mLoadingDialiog == null )
            {


                LinearLayout linearLayout = new LinearLayout( activity );
                LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
                linearLayout.setLayoutParams( linearLayoutParam );
                linearLayout.setGravity( Gravity.CENTER );
                linearLayout.setOrientation( LinearLayout.VERTICAL );
                linearLayout.setMinimumWidth( DisplayUtils.getDialogWidth(activity));
                linearLayout.setMinimumHeight( DisplayUtils.getDialogPadding(activity));
                ImageView imageView = new ImageView(activity);
                // The image is 60 x 30 dp; at density 2 that is 120 x 60 px.
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(activity, 60), DensityUtils.dpToPx(activity,30));
                imageParams.setMargins(DisplayUtils.getDialogPadding(activity), DisplayUtils.getBottomMargin(activity), DisplayUtils.getDialogPadding(activity), DisplayUtils.getBottomMargin(activity));
                imageView.setLayoutParams(imageParams);
                // ResourceHelper returns 0 when the drawable does not exist in the app package.
                imageView.setImageResource(ResourceHelper.getResourceId(activity, "drawable", "com_xy_xysdk_iv_bg"));

                TextView textView = new TextView(activity);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textParams.setMargins(0, DisplayUtils.getTopMargin(activity), 0, DisplayUtils.getBottomMargin(activity));
                textParams.gravity = Gravity.CENTER;
                textView.setLayoutParams(textParams);
                textView.setTextColor(Color.parseColor("#616161"));
                textView.setTextSize(15);
                textView.setText("正在加载中。。。");
                textView.setGravity(Gravity.CENTER);
                // 装载view的容器
                linearLayout.addView( imageView );
                linearLayout.addView( textView );

                // Spins the image a full turn about its centre every 1500 ms, at constant speed
                // and without end.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(1500);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                imageView.startAnimation(rotateAnimation);



                if( !StringUtils.isEmpty( "" ) )
                {
                    textView.setText( "" );
                }

                // The translucent full-screen theme lets the small centred layout float over the
                // activity without a title bar.
                Dialog dialog = new Dialog( activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen );
                dialog.setCancelable( true );
                dialog.setContentView( linearLayout );

                mLoadingDialiog = dialog;

                // 若要屏蔽按键一定要把cancelable设置为false。
                // cancelable为False:不能通过返回键取消。cancelable为true:通过返回键取消
                mLoadingDialiog.setCancelable( false );
                // The owner set here is what the show check below and dismissProgress test before
                // acting.
                mLoadingDialiog.setOwnerActivity( activity );
                mLoadingDialiog.setOnKeyListener( onKeyListener );
            }

            // If the dialog is already showing, repeated showProgress calls only raise the
            // counter.
            if( mLoadingDialiog != null && !mLoadingDialiog.isShowing( ) )
            {
                Activity ownerActivity = mLoadingDialiog.getOwnerActivity( );

                if( ownerActivity != null && !ownerActivity.isFinishing( ) )
                {
                    mLoadingDialiog.show( );
                }
            }
        }
        catch( Exception e )
        {
        }
    }

    public static void startExitAppTimer( )
    {
        // Cancelling the running timer first means a restart resets the countdown and no two exit
        // timers run at once.
        if( appExitTimer != null )
        {
            appExitTimer.cancel( );
            appExitTimer = null;
        }

        appExitTimer = new AppExitTimer( );
        appExitTimer.start( );
    }

    /**
     * The progress timeout timer, restarted by every addProgress and never left running in
     * duplicate.
     */
    private static CountDownTimer progressExitTimer;

    /*
     * 开始进度超时倒计时
     */
    public static void startProgressExitTimer( )
    {
        // Cancelling before replacing keeps a single progress timer, with its countdown reset on
        // each call.
        if( progressExitTimer != null )
        {
            progressExitTimer.cancel( );
            progressExitTimer = null;
        }

        progressExitTimer = new ProgressExitTimer( );
        progressExitTimer.start( );
    }

    /**
     * 结束退出倒计时
     */
    public static void stopExitAppTimer( )
    {
        if( appExitTimer != null )
        {
            appExitTimer.cancel( );
            appExitTimer = null;
        }
    }

    /**
     * 判断取消队列里面是否存在该请求
     *
     * @param action 参数：要查找的请求
     * @return 返回：bool 是否存在
     */
    public static boolean validateCancelActionStack( XYHttpUtils action )
    {
        boolean isHave = false;

        if( actionCancelStack != null && actionCancelStack.size( ) > 0 )
        {
            // A matching action is removed as it is found, so a second check for the same action
            // returns false. Matching uses equals.
            if( actionCancelStack.contains( action ) )
            {
                isHave = true;
                actionCancelStack.remove( action );
            }
        }

        return isHave;
    }

    public static void warnDeprecation( String message, String deprecatedVar )
    {
    }
}
