/*
 * Activity shown as a centred, landscape, wrap-content dialog that asks the user to finish
 * real-name verification, phone binding or both. onCreate reads the stored ID-card flag and phone
 * number to choose which fragment fills the layout. The outcome goes to the static callback in
 * BaseAnchorImpl. notifySuccess reports success. If the activity is destroyed without success,
 * onDestroy reports failure when the real-name pay switch is on, and success otherwise.
 */
package com.ralvinex.dialog;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.WindowManager;

import com.ralvinex.account.AccountManager;
import com.ralvinex.fragment.BindPhoneFragment;
import com.ralvinex.fragment.RealNameFragment;
import com.ralvinex.fragment.SelectAutonymFragment;
import com.ralvinex.ui.BaseFragmentActivity;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

public class SelectAutonymDialog extends BaseFragmentActivity
{
  private BindPhoneFragment bindPhoneFragment;

  private RealNameFragment realNameFragment;

  private SelectAutonymFragment selectAutonymFragment;

  /**
   * Set by notifySuccess, and checked by onDestroy so that a finished flow is not reported a
   * second time.
   */
  private boolean completed = false;

  public final void notifySuccess()
  {
    this.completed = true;

    if (BaseAnchorImpl.xyRecfectCallback != null)
      BaseAnchorImpl.xyRecfectCallback.onSuccess();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    setContentView(ResourceUtils.getResourceId(this, "layout", "xy_dialog_select_autonym"));
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.CENTER;
    getWindow().setBackgroundDrawableResource(ResourceUtils.getResourceId(this, "drawable", "shape_dialog_transparent"));
    getWindow().setAttributes(params);
    setFinishOnTouchOutside(false);

    boolean isIdCard = PreferenceUtils.getIdCard(this) == 1;
    // An empty stored phone string means no phone is bound. getPhone must not return null, because
    // equals is called on its result.
    boolean isPhone = !PreferenceUtils.getPhone(this).equals("");
    // With neither bound, the selection fragment is shown. With the ID card only, the
    // phone-binding fragment is shown. With the phone only, the real-name form is shown. With both
    // bound, no fragment is added and the layout stays empty.
    if ((!isIdCard) && (!isPhone))
    {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(ResourceUtils.getResourceId(this, "id", "xy_dialog_select_layout"), this.selectAutonymFragment = new SelectAutonymFragment());
      transaction.commit();
    }
    else
    {
      if (isIdCard)
      {
        if (!isPhone)
        {
          FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
          transaction.replace(ResourceUtils.getResourceId(this, "id", "xy_dialog_select_layout"), this.bindPhoneFragment = new BindPhoneFragment());
          transaction.commit();
        }
      }
      else
      {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourceUtils.getResourceId(this, "id", "xy_dialog_select_layout"), this.realNameFragment = new RealNameFragment());
        transaction.commit();
      }
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    // Leaving without success counts as failure only when the real-name pay switch equals 1. In
    // that case device info is reported before onFail. Otherwise leaving is reported as success
    // through notifySuccess.
    if (!this.completed)
    {
      boolean realNameOpen = PreferenceUtils.isRealNamePayOpen(this) == 1;
      if (realNameOpen)
      {
        AccountManager.getInstance().reportDeviceInfo(this);

        if (BaseAnchorImpl.xyRecfectCallback != null)
        {
          BaseAnchorImpl.xyRecfectCallback.onFail();
        }
      }
      else
      {
        notifySuccess();
      }
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }
}
