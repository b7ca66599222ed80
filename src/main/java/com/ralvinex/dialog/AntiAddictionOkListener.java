/*
 * Submits the name and ID number typed into the anti-addiction dialog, and refuses empty input.
 */
package com.ralvinex.dialog;

import android.text.TextUtils;
import android.view.View;

import com.ralvinex.account.AccountManager;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

final class AntiAddictionOkListener implements View.OnClickListener
{
  final AntiAddictionDialog owner;

  AntiAddictionOkListener(AntiAddictionDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    // Both fields are trimmed, so input made only of whitespace counts as empty and shows the
    // failure tip instead of sending a request.
    String name = this.owner.nameEdit.getText().toString().trim();
    String id = this.owner.idEdit.getText().toString().trim();
    
    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id))
    {
      ToastUtils.showTip(this.owner.context, owner.context.getString(ResourceUtils.getResourceId(this.owner.context, "string", "anti_addiction_verify_failed_tip")));
    }
    else
    {
      // The dialog itself is passed as the result callback, so the bind result arrives in its
      // onSuccess.
      AccountManager.getInstance().bindIdCard(this.owner, name, id);
    }
  }
}
