/*
 * A result callback whose onSuccess does nothing, for requests whose response needs no handling.
 */
package com.ralvinex.account;

import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;

final class NoopCallback implements ResultCallback {
    NoopCallback(AccountManager accountManager) {
        this.owner = accountManager;
    }

    final AccountManager owner;

    @Override
    public final void onSuccess(NetWorkAction action, Object object) {}
}
