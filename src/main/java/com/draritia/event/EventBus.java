package com.draritia.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted Event to every registered subscriber. A subscriber's public onEvent(Event) runs
 * on the posting thread; its public onEventMainThread(Event) runs on the main thread, at once when
 * the post comes from the main thread, else through the main looper.
 */
public class EventBus {
    private static EventBus defaultInstance;

    private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventBus getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new EventBus();
        }
        return defaultInstance;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Event event) {
        for (final Object subscriber : subscribers) {
            Method onEvent = findHandler(subscriber, "onEvent");
            if (onEvent != null) {
                invoke(subscriber, onEvent, event);
            }
            final Method onEventMainThread = findHandler(subscriber, "onEventMainThread");
            if (onEventMainThread != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    invoke(subscriber, onEventMainThread, event);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped when the subscriber left the bus before its turn came.
                            if (subscribers.contains(subscriber)) {
                                invoke(subscriber, onEventMainThread, event);
                            }
                        }
                    });
                }
            }
        }
    }

    private static Method findHandler(Object subscriber, String name) {
        try {
            Method method = subscriber.getClass().getMethod(name, Event.class);
            // A public method of a class that is not itself public still needs this to be called.
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static void invoke(Object subscriber, Method method, Event event) {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
