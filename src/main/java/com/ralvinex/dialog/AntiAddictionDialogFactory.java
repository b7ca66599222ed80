/*
 * Turns a server response into an AntiAddictionDialog preset with status, idCard and forced. For a
 * code-0 response, the data is parsed as JSON to read the two integers. Any other non-null
 * response only shows its message. A null response, or one that fails parsing, leaves both
 * integers at 0, and proceed() then skips the dialog.
 */
package com.ralvinex.dialog;

import android.content.Context;

import com.ralvinex.bean.NetResponse;
import com.ralvinex.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AntiAddictionDialogFactory
{
  private int idCard;

  private boolean forced;

  private int status;
  private Context context;

  public AntiAddictionDialogFactory(Context context, NetResponse response)
  {
    this(context, response, false);
  }

  public AntiAddictionDialogFactory(Context context, NetResponse response, boolean forced)
  {
    this.context = context;
    this.forced = forced;
    if ((response != null) && (response.getCode() == 0))
    {
      try
      {
        JSONObject jsonObject = new JSONObject(response.getData().toString());
        
        // A missing key or malformed JSON is caught below and leaves the remaining fields at 0,
        // but a non-numeric value throws NumberFormatException, which is not caught here.
        this.status = Integer.valueOf(jsonObject.get("status").toString());
        this.idCard = Integer.valueOf(jsonObject.get("idcard").toString());
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    else if (response != null)
    {
      ToastUtils.show(context, response.getMessage());
    }
  }

  public final AntiAddictionDialog createDialog()
  {
    AntiAddictionDialog dialog = new AntiAddictionDialog(this.context);
    
    dialog.status = this.status;
    dialog.idCard = this.idCard;
    dialog.forced = this.forced;
    
    return dialog;
  }
}
