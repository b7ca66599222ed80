package com.ralvinex.dialog;

/**
 * Click on the second button of a ChoiceDialog.
 */
public interface OnNoClickListener {
    void onNoClick();
}
