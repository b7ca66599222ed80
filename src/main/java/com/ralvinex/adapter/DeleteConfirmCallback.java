/*
 * Runs when the 是 button of the delete confirmation is pressed, even though it implements
 * OnNoClickListener. It closes the dialog, shows a toast naming the account, and tells the
 * adapter's callback which account was deleted. It then removes the account from AccountManager,
 * reloads the adapter from AccountManager with status 2, and asks the callback to update its
 * drop-down.
 */
package com.ralvinex.adapter;

import com.ralvinex.account.AccountManager;
import com.ralvinex.dialog.ChoiceDialog;
import com.ralvinex.dialog.OnNoClickListener;
import com.ralvinex.utils.ToastUtils;

final class DeleteConfirmCallback implements OnNoClickListener {
    final AccountDeleteClickListener clickListener;
    private final int position;
    private final ChoiceDialog dialog;

    DeleteConfirmCallback(AccountDeleteClickListener clickListener, ChoiceDialog choiceDialog, int position) {
        this.clickListener = clickListener;
        this.dialog=choiceDialog;
        this.position=position;
    }

    @Override
    public final void onNoClick() {
        dialog.dismiss();
        // The name is read from shownAccounts three times, all before setAccounts reloads the
        // list, so each read returns the same account. A read after the reload could return a
        // different entry or run past the end.
        ToastUtils.show(clickListener.adapter.context, "删除账户" + clickListener.adapter.shownAccounts.get(position) + "记录");
        clickListener.adapter.listener.onAccountDeleted(clickListener.adapter.shownAccounts.get(position));
        AccountManager.getInstance().removeAccount(clickListener.adapter.shownAccounts.get(position));
        clickListener.adapter.setAccounts(AccountManager.getInstance().getAccountNames(), 2);
        clickListener.adapter.listener.updateDrop();
    }
}
