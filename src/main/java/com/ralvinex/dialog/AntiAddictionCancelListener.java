/*
 * Handles the close button of the anti-addiction dialog: it dismisses the dialog, then reports a
 * failed login with result code 1002 and finishes the host activity when status is 1, and
 * otherwise continues to the floating-ball setup.
 */
package com.ralvinex.dialog;

import android.app.Activity;
import android.view.View;

import com.ralvinex.account.AccountManager;
import com.ralvinex.utils.FloatActionUtils;

final class AntiAddictionCancelListener implements View.OnClickListener
{
  final AntiAddictionDialog owner;

  AntiAddictionCancelListener(AntiAddictionDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    this.owner.dismissDialog();
    if (this.owner.status == 1)
    {
      FloatActionUtils.notifyResult(this.owner.context, 1002, "登录失败");
      ((Activity) this.owner.context).finish();
    }
    else
    {
      AccountManager.getInstance().initFloatBall(this.owner.context, this.owner.forced);
    }
  }
}
