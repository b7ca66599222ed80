/*
 * Builds, without showing, a cancelable full-screen translucent dialog whose content is a centred
 * vertical column: an endlessly spinning image above a grey text line. The text defaults to a
 * loading message and is replaced by msg when msg is not empty. Sizes come from LayoutUtils and
 * ScreenUtils, and the image is a drawable looked up by name.
 */
package com.ralvinex.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class LoadingDialogFactory {

    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout localLinearLayout = new LinearLayout(context);
        localLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        localLinearLayout.setGravity(Gravity.CENTER);
        localLinearLayout.setOrientation(LinearLayout.VERTICAL);
        localLinearLayout.setMinimumWidth(LayoutUtils.getDialogWidth(context));
        localLinearLayout.setMinimumHeight(LayoutUtils.getDialogPadding(context));

        ImageView loadingimage = new ImageView(context);
        LinearLayout.LayoutParams loadingImageParams = new LinearLayout.LayoutParams(
                ScreenUtils.dp2px(context, 60), ScreenUtils.dp2px(context, 30));
        loadingImageParams.setMargins(LayoutUtils.getDialogPadding(context), LayoutUtils.getDialogMarginBottom(context),
                LayoutUtils.getDialogPadding(context), LayoutUtils.getDialogMarginBottom(context));
        loadingimage.setLayoutParams(loadingImageParams);

        // The drawable is resolved by type and name at run time rather than through a generated R
        // field.
        int resId = ResourceUtils.getResourceId(context, "drawable", "com_xy_xysdk_iv_bg");
        loadingimage.setImageResource(resId);

        TextView localTextView = new TextView(context);
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        localLayoutParams.setMargins(0, LayoutUtils.getDialogMarginTop(context), 0, LayoutUtils.getDialogMarginBottom(context));
        localLayoutParams.gravity = Gravity.CENTER;
        localTextView.setLayoutParams(localLayoutParams);
        localTextView.setTextColor(Color.parseColor("#616161"));
        localTextView.setTextSize(15.0F);
        localTextView.setText("正在加载中。。。");
        localTextView.setGravity(Gravity.CENTER);
        localLinearLayout.addView(loadingimage);
        localLinearLayout.addView(localTextView);

        /*
         * 图片旋转，设置岀生时间 ,指定旋转方向为点击图片的中心点顺时针 , 设置循环播放次数
         */
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // The pivot is the image's own centre (0.5 relative to self on both axes), and the turn
        // repeats forever at 360 degrees per 1500 ms, at constant speed from the linear
        // interpolator.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1500);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        loadingimage.startAnimation(rotateAnimation);

        // Set after the default text, so a non-empty msg wins.
        if (!StringUtils.isEmpty(msg)) {
            localTextView.setText(msg);
        }
        Dialog localDialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Back can cancel the dialog; the caller must call show and later dismiss it.
        localDialog.setCancelable(true);
        localDialog.setContentView(localLinearLayout);
        return localDialog;
    }
}
