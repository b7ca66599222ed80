/*
 * Shows a toast at the top of the screen with a username, a password and a save-to-album button
 * whose label counts down from 5. The shared instance keeps the context, toast, label and handler.
 * show() builds the view, widens the toast window through reflection, restarts the countdown,
 * shows the toast and schedules a second show two seconds later. dismiss() cancels the toast and
 * both pending message types, and SaveImageClickListener calls it after saving.
 */
package com.ralvinex.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvinex.utils.ResourceUtils;

import java.lang.reflect.Field;

public final class QuickLoginToast
{
  /**
   * Set by show(), then read by SaveImageClickListener to send the media-scan broadcast and show
   * result toasts.
   */
  Context context;

  Toast toast;
  TextView saveImageView;
  
  public static QuickLoginToast instance = null;

  Handler handler = new QuickLoginToastHandler(this);
  int countdown = 5;

  private QuickLoginToast()
  {
  }

  public static QuickLoginToast getInstance()
  {
    if (instance == null)
    {
      instance = new QuickLoginToast();
    }

    return instance;
  }

  private static Object getFieldValue(Object instance, String fieldName) throws IllegalAccessException, NoSuchFieldException
  {
    Field field = instance.getClass().getDeclaredField(fieldName);
    if (field != null)
    {
      field.setAccessible(true);
      return field.get(instance);
    }

    return null;
  }

  public final void show(Context context, String username, String password)
  {
    if (context == null)
    {
      return;
    }

    this.context = context;

    this.toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
    View view = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "layout", "xy_toast_quick_login"), null);

    this.saveImageView = ((TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "toast_save_to_image")));

    ((TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "toast_username"))).setText(username);
    ((TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "toast_pwd"))).setText(password);

    // The listener gets the whole inflated view, which it renders into the saved image.
    this.saveImageView.setOnClickListener(new SaveImageClickListener(this, view));

    this.toast.setGravity(Gravity.TOP, 0, 0);
    this.toast.setView(view);
    // Adjust the toast's internal window parameters so it spans the width and stays clickable
    try
    {
      Object mTN = getFieldValue(this.toast, "mTN");
      if (mTN != null)
      {
        Object mParams = getFieldValue(mTN, "mParams");
        if ((mParams != null) && ((mParams instanceof WindowManager.LayoutParams)))
        {
          WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
          params.flags = (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

          params.width = WindowManager.LayoutParams.MATCH_PARENT;
          params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Clearing both message types first stops ticks or a re-show left over from an earlier call
    // from running alongside this one.
    this.handler.removeMessages(1);
    this.handler.removeMessages(2);
    // Over the next five seconds the ticks show 4, 3, 2, 1 and 0.
    this.countdown = 5;
    Message message = this.handler.obtainMessage(1);
    this.handler.sendMessageDelayed(message, 1000L);

    this.toast.show();

    // Message 2 makes QuickLoginToastHandler call show() on this same toast two seconds from now.
    this.handler.sendEmptyMessageDelayed(2, 2000L);
  }

  public final void dismiss()
  {
    if (this.toast != null)
    {
      this.toast.cancel();
    }

    if (this.handler != null)
    {
      this.handler.removeMessages(1);
      this.handler.removeMessages(2);
    }
  }
}
