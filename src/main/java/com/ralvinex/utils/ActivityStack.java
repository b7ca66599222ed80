/*
 * Keeps one shared list of registered activities so all of them can be finished together; adding
 * an activity already in the list does nothing.
 */
package com.ralvinex.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity 栈管理
 */
public final class ActivityStack {
    private  List<Activity> activities = new LinkedList<>();

    /**
     * 单例
     */
    public static ActivityStack instance;

    private ActivityStack() {
    }

    /**
     * 单例模式
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 向stack中添加一个activity
     */
    public final void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public final void finishAllActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Clearing after the loop, not inside it, avoids a ConcurrentModificationException from
        // the for-each iterator and drops references to the finished activities.
        activities.clear();
    }
}
