/*
 * Drives the float view's image from handler messages. Code 900 calls
 * RotateAnimations.startRotation with 90 and 1000L, but only while edgeState is 0. Codes 50, 100
 * and 150 first set the current drawable to the right, tfloat or left drawable, then rotate to 0
 * with 200L. Code 500 dims the image, and any other code does nothing.
 */
package com.ralvinex.utils;

import android.os.Handler;
import android.os.Message;

final class FloatHandler extends Handler {
    final FloatView floatView;

    FloatHandler(FloatView floatView) {
        this.floatView = floatView;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;

            case 900:
                if (floatView.edgeState == 0) {
                    RotateAnimations.startRotation(floatView.floatImage, 90.0F, new FrameEndListener
                            (floatView, (byte) 0), 1000L);
                }
                break;

            case 50:
                floatView.currentDrawable = floatView.rightDrawable;
                RotateAnimations.startRotation(floatView.floatImage, 0.0F, new FlipEndListener
                        (floatView, (byte) 0), 200L);
                break;

            case 100:
                floatView.currentDrawable = floatView.tfloatDrawable;
                RotateAnimations.startRotation(floatView.floatImage, 0.0F, new FlipEndListener
                        (floatView, (byte) 0), 200L);
                break;

            case 150:
                floatView.currentDrawable = floatView.leftDrawable;
                RotateAnimations.startRotation(floatView.floatImage, 0.0F, new FlipEndListener
                        (floatView, (byte) 0), 200L);
                break;

            case 500:
                // 80 is well below the 255 that FloatRestoreClickListener sets back, so the image
                // stays faint until the next restore.
                floatView.floatImage.setAlpha(80);
                break;
        }
    }
}
