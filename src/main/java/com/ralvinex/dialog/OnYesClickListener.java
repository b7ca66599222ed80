package com.ralvinex.dialog;

/**
 * Click on the first button of a ChoiceDialog.
 */
public interface OnYesClickListener {
    void onYesClick();
}
