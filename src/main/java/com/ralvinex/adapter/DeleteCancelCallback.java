package com.ralvinex.adapter;

import com.ralvinex.dialog.ChoiceDialog;
import com.ralvinex.dialog.OnYesClickListener;

/**
 * Attached to the "否" button of the delete dialog: closes it and keeps the account.
 */
final class DeleteCancelCallback implements OnYesClickListener {
    final AccountDeleteClickListener clickListener;
    private final ChoiceDialog dialog;

    DeleteCancelCallback(AccountDeleteClickListener clickListener, ChoiceDialog choiceDialog) {
        this.clickListener = clickListener;
        this.dialog = choiceDialog;
    }

    @Override
    public final void onYesClick() {
        dialog.dismiss();
    }
}
