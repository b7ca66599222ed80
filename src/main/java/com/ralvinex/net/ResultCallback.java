package com.ralvinex.net;

/**
 * support for pure result pass to callback
 */
public interface ResultCallback<T> {
    public void onSuccess(NetWorkAction action, T result);
}
