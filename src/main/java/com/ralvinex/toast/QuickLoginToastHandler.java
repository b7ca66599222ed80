/*
 * Drives the timed updates for QuickLoginToast. Message 1 lowers the countdown, writes it into the
 * save-to-album label and schedules the next tick one second later. Message 2 shows the current
 * toast again.
 */
package com.ralvinex.toast;

import android.os.Handler;
import android.os.Message;

final class QuickLoginToastHandler extends Handler
{
  final QuickLoginToast owner;

  QuickLoginToastHandler(QuickLoginToast owner)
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
        this.owner.countdown = this.owner.countdown - 1;
        // Once the count is below 0, no new tick is posted and the loop ends.
        if (this.owner.countdown >= 0)
        {
          this.owner.saveImageView.setText("保存到相册(" + this.owner.countdown + ")");

          Message message = this.owner.handler.obtainMessage(1);
          this.owner.handler.sendMessageDelayed(message, 1000L);
        }

        break;
      }
      case 2:
      {
        this.owner.toast.show();

        break;
      }
      default:
        break;
    }
  }
}
