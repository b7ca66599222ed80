/*
 * Runs the ID-card step after login. A factory presets status, idCard and forced, and proceed()
 * then either skips straight to the floating-ball setup or shows the dialog. The dialog's content
 * view connects its two buttons to listeners that read the name and ID fields. When a bind
 * succeeds, onSuccess records the ID card in preferences, closes the dialog and reloads account
 * data through AccountManager.
 */
package com.ralvinex.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;
import com.ralvinex.toast.ChangeAccountToast;
import com.ralvinex.toast.QuickLoginToast;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

public final class AntiAddictionDialog extends BaseDialog implements ResultCallback
{
  /**
   * Passed on to initFloatBall, and after a successful bind it picks which AccountManager reload
   * runs.
   */
  boolean forced;
  /**
   * Non-zero means an ID card is already bound, and proceed() then skips the dialog.
   */
  int idCard = 0;

  EditText idEdit;
  EditText nameEdit;
  /**
   * Server status. Only 1 and 2 make proceed() show the dialog, and the cancel listener treats 1
   * as a login failure.
   */
  int status = 0;

  public AntiAddictionDialog(Context context)
  {
    super(context);
  }

  // Shows the verification dialog only when required and no ID card is bound yet
  public final void proceed()
  {
    // For example, status 2 with idCard 0 shows the dialog, while status 2 with idCard 1, or
    // status 0 with any idCard, goes straight on.
    if ((this.status != 1 && this.status != 2) || this.idCard != 0)
    {
      dismissDialog();
      AccountManager.getInstance().initFloatBall(this.context, this.forced);
      return;
    }
    // Both shared toasts are cancelled before showing, along with their pending countdown
    // messages.
    ChangeAccountToast.getInstance().dismiss();
    QuickLoginToast.getInstance().dismiss();
    showDialog();
  }

  @Override
  protected final View createContentView()
  {
    View view = LayoutInflater.from(this.context).inflate(ResourceUtils.getResourceId(this.context, "layout", "xy_anti_addiction"), null);

    this.nameEdit = (EditText) view.findViewById(ResourceUtils.getResourceId(this.context, "id", "anti_addiction_name_edit"));
    this.idEdit = (EditText) view.findViewById(ResourceUtils.getResourceId(this.context, "id", "anti_addiction_id_edit"));

    ImageView cancelButton = (ImageView) view.findViewById(ResourceUtils.getResourceId(this.context, "id", "anti_addiction_cancel_btn"));
    Button okButton = (Button) view.findViewById(ResourceUtils.getResourceId(this.context, "id", "anti_addiction_ok_btn"));

    cancelButton.setOnClickListener(new AntiAddictionCancelListener(this));
    okButton.setOnClickListener(new AntiAddictionOkListener(this));

    return view;
  }

  @Override
  public final void onSuccess(NetWorkAction action, Object result)
  {
    // The result is cast without a check, so every action routed here must deliver a NetResponse.
    NetResponse response = (NetResponse) result;
    switch (action)
    {
      case EVENT_BIND_IDCARD:
        ToastUtils.show(this.context, String.valueOf(response.getMessage()));
        // Code 0 means success. Any other code only shows the server message and leaves the dialog
        // open for another try.
        if (response.getCode() == 0)
        {
          PreferenceUtils.setIdCard(this.context, 1);
          dismissDialog();
          // Re-read the real-name status (is_adult) before the login result: the same step goes on to initFloatBall
          if (this.forced)
          {
            AccountManager.getInstance().loadResourceId(this.context);
          }
          else
          {
            AccountManager.getInstance().loadAppResources(this.context);
          }
        }
        break;
      default:
        break;
    }
  }
}
