/*
 * Shows a toast at the top of the screen with the formatted username and a clickable
 * switch-account link whose label counts down once per second. One shared instance holds the
 * toast, the label and the handler. show() builds a new toast view and starts the countdown
 * through ChangeAccountToastHandler. dismiss() cancels the toast and any pending countdown
 * message.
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

import com.ralvinex.utils.AccountUtils;
import com.ralvinex.utils.ResourceUtils;

import java.lang.reflect.Field;

public final class ChangeAccountToast
{
  /**
   * Created on the first getInstance call and reused after that.
   */
  public static ChangeAccountToast instance = null;
  Toast toast;
  TextView changeAccountView;
  
  Handler handler = new ChangeAccountToastHandler(this);

  /**
   * Seconds left on the switch-account label. show() resets it to 3, and each handler tick lowers
   * it by one.
   */
  int countdown = 3;

  private ChangeAccountToast()
  {
  }

  public static ChangeAccountToast getInstance()
  {
    if (instance == null)
    {
      instance = new ChangeAccountToast();
    }
    
    return instance;
  }

  /**
   * Looks only at fields declared on the object's exact runtime class, not its superclasses. A
   * missing field throws NoSuchFieldException instead of returning null.
   */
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

  public final void show(Context context, String username, View.OnClickListener listener)
  {
    if (context == null)
    {
      return;
    }

    toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
    View view = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "layout", "xy_toast_comeback"), null);

    changeAccountView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "toast_change_account"));

    TextView textView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "toast_username"));
    textView.setText(AccountUtils.formatUsername(username));

    changeAccountView.setOnClickListener(listener);

    toast.setGravity(Gravity.TOP, 0, 0);
    toast.setView(view);

    // Adjust the toast's internal window parameters so it spans the width and stays clickable
    try
    {
      Object mTN = getFieldValue(toast, "mTN");
      if (mTN != null)
      {
        Object mParams = getFieldValue(mTN, "mParams");
        if (mParams != null && (mParams instanceof WindowManager.LayoutParams))
        {
          WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
          // The flags are assigned rather than OR-ed in, so any flag previously set on these
          // params is cleared and only these two remain.
          params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

          params.width = WindowManager.LayoutParams.MATCH_PARENT;
          params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Ticks at one, two and three seconds show 2, 1 and 0, and the fourth tick drops the count to
    // -1 and stops.
    countdown = 3;
    Message message = handler.obtainMessage(1);
    handler.sendMessageDelayed(message, 1000L);

    toast.show();
  }

  public final void dismiss()
  {
    if (toast != null)
    {
      toast.cancel();
    }

    if (handler != null)
    {
      handler.removeMessages(1);
    }
  }
}
