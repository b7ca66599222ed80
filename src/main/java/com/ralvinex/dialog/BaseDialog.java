package com.ralvinex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ralvinex.utils.ResourceUtils;

/**
 * A dialog whose content view a subclass builds. The view is made when showDialog runs.
 */
public abstract class BaseDialog extends Dialog {
    protected Context context;

    public BaseDialog(Context context) {
        super(context, ResourceUtils.getResourceId(context, "style", "customDialog"));
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
    }

    protected abstract View createContentView();

    public void showDialog() {
        setContentView(createContentView());
        show();
    }

    public void dismissDialog() {
        dismiss();
    }
}
