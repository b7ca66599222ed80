/*
 * Extends ResultCallback with a hook that ResponseHandler calls when a POST fails with an
 * unverified SSL peer, letting the callback retry the request.
 */
package com.ralvinex.net;

public interface RetryableCallback<T> extends ResultCallback<T> {
    void onSslFallback();
}
