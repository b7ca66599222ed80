/*
 * Runs the timed updates for ChangeAccountToast on the handler's thread. Message 1 updates the
 * switch-account label and reschedules itself, and message 2 shows the toast again.
 */
package com.ralvinex.toast;

import android.os.Handler;
import android.os.Message;

final class ChangeAccountToastHandler extends Handler
{
  final ChangeAccountToast owner;

  ChangeAccountToastHandler(ChangeAccountToast owner)
  {
    this.owner = owner;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
      case 1:
      {
        owner.countdown = owner.countdown - 1;
        // The count is lowered before this check, so the label never shows the starting value and
        // the loop ends on the tick that reaches -1.
        if (owner.countdown >= 0)
        {
          owner.changeAccountView.setText("切换账号(" + owner.countdown + ")");

          Message message = owner.handler.obtainMessage(1);
          owner.handler.sendMessageDelayed(message, 1000L);
        }

        break;
      }
      case 2:
      {
        owner.toast.show();
        
        break;
      }
      default:
        break;
    }
  }
}
