/*
 * Handles a tap on an account row's delete button by opening a confirmation dialog. The 否 button
 * gets DeleteCancelCallback. The 是 button gets DeleteConfirmCallback, which receives the row
 * position captured when the row was bound.
 */
package com.ralvinex.adapter;

import android.view.View;

import com.ralvinex.dialog.ChoiceDialog;

final class AccountDeleteClickListener implements View.OnClickListener {
    final AccountListAdapter adapter;
    private final int position;

    AccountDeleteClickListener(AccountListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position=position;
    }

    @Override
    public final void onClick(View v) {
        // Any exception while building or showing the dialog is printed, and the tap then has no
        // effect.
        try {
            ChoiceDialog choiceDialog = new ChoiceDialog(adapter.context);
            choiceDialog.setTitleText("提示");
            choiceDialog.setMessageText("确认删除登录记录?");
            choiceDialog.setCancelable(true);
            choiceDialog.addButton("否", new DeleteCancelCallback(this, choiceDialog));
            choiceDialog.addButton("是", new DeleteConfirmCallback(this, choiceDialog, position));
            choiceDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
