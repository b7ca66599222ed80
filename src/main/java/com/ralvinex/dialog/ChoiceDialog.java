package com.ralvinex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralvinex.utils.ResourceUtils;

/**
 * A prompt with a title, a message and up to two buttons. Whatever the setter is called, the
 * listener type picks the button: an OnYesClickListener goes on the first (left) button, an
 * OnNoClickListener on the second (right) one. A button shows only once it has been set, and a
 * click does not close the dialog by itself; the listeners call dismiss().
 */
public class ChoiceDialog extends Dialog {
    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mYesButton;
    private TextView mNoButton;

    public ChoiceDialog(Context context) {
        super(context, ResourceUtils.getResourceId(context, "style", "customDialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(
                ResourceUtils.getResourceId(context, "layout", "xy_dialog"), null);
        mTitleView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "title"));
        mMessageView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "message"));
        mYesButton = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "yes"));
        mNoButton = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "no"));
        mYesButton.setVisibility(View.GONE);
        mNoButton.setVisibility(View.GONE);
        setContentView(view);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void addButton(String text, final OnYesClickListener listener) {
        mYesButton.setText(text);
        mYesButton.setVisibility(View.VISIBLE);
        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onYesClick();
            }
        });
    }

    public void addButton(String text, final OnNoClickListener listener) {
        mNoButton.setText(text);
        mNoButton.setVisibility(View.VISIBLE);
        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoClick();
            }
        });
    }

    public void setButton(String text, OnYesClickListener listener) {
        addButton(text, listener);
    }

    public void setButton(String text, OnNoClickListener listener) {
        addButton(text, listener);
    }

    public void setNegativeButton(String text, OnYesClickListener listener) {
        addButton(text, listener);
    }

    public void setPositiveButton(String text, OnNoClickListener listener) {
        addButton(text, listener);
    }
}
