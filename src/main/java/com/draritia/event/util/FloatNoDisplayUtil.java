/*
 * Keeps one process-wide list of Activity classes on which a floating element should be hidden,
 * and checks a Context against it by its exact runtime class. getInstance lazily creates both the
 * singleton and the list. It must therefore run before addNoDiaplayActivity or
 * removeNoDiaplayActivity, which use the list without a null check. The three instance methods are
 * synchronized on the singleton, while getInstance is not.
 */
package com.draritia.event.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮点不显示的界面
 */
public class FloatNoDisplayUtil {
    private static FloatNoDisplayUtil instance;
    private static List<Class<? extends Activity>> mNoDiaplayActivitys;

    private FloatNoDisplayUtil() {

    }

    public static FloatNoDisplayUtil getInstance() {
        if (instance == null) {
            instance = new FloatNoDisplayUtil();
        }
        if (mNoDiaplayActivitys == null) {
            mNoDiaplayActivitys = new ArrayList<>();
        }
        return instance;
    }

    /**
     * 判断context界面是否为不显示浮点的界面
     *
     * @param context 界面
     * @return true: 是
     * false ：不是
     */
    public synchronized boolean contains(Context context) {
        boolean result = false;
        if (context == null) {
            return result;
        }

        if (mNoDiaplayActivitys != null) {
            // Matching is by exact class, so a subclass of a registered Activity, or a context
            // that is not an Activity, gives false.
            result = mNoDiaplayActivitys.contains(context.getClass());
        }

        return result;
    }

    /**
     * 添加不显示浮点的界面
     *
     * @param noDisplayActivity 界面
     */
    public synchronized void addNoDiaplayActivity(Class<? extends Activity> noDisplayActivity) {
        // Repeated registrations are ignored, so a single remove always clears a class completely.
        if (mNoDiaplayActivitys.contains(noDisplayActivity)) {
            return;
        }
        mNoDiaplayActivitys.add(noDisplayActivity);
    }

    /**
     * 删除不显示浮点的界面
     *
     * @param removeActivity 需要删除的界面
     */
    public synchronized void removeNoDiaplayActivity(Class<? extends Activity> removeActivity) {
        if (!mNoDiaplayActivitys.contains(removeActivity)) {
            return;
        }

        mNoDiaplayActivitys.remove(removeActivity);
    }
}
