/*
 * Hosts one of eight account pages in a single container, chosen by the int extra "account
 * fragment type", with a title bar and back button above it. onCreate wires the bar, picks the
 * fragment and title by type and swaps the fragment into the container. The system back key and
 * the back button both end the activity. The base class hides the float window on every resume. On
 * destroy it is shown again unless the launching intent carried the hash code of
 * UserCenterActivity's class, so a launch from that screen leaves the window hidden.
 */
package com.ralvinex.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvinex.fragment.AccountFragment;
import com.ralvinex.fragment.AccountSecurityFragment;
import com.ralvinex.fragment.BaseFragment;
import com.ralvinex.fragment.BindPhoneFragment;
import com.ralvinex.fragment.ChangePwdFragment;
import com.ralvinex.fragment.ForumFragment;
import com.ralvinex.fragment.GameCenterFragment;
import com.ralvinex.fragment.GiftFragment;
import com.ralvinex.fragment.PayHistoryFragment;
import com.ralvinex.utils.ResourceUtils;
import com.xy.xypay.utils.XYPaySDK;

/**
 * 账号管理中界面跳转界面切换底层界面
 */
public class AccountDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * 账户详情顶部标题
     */
    private TextView titleView;
    /**
     * 账户设置页，标题区域返回按钮
     */
    private Button backButton;

    /**
     * Page selector, read once in onCreate; it is 3, the change-password page, when the extra is
     * absent.
     */
    private int fragmentType;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs whatever super did, so the back key always closes this screen rather than
        // leaving it open.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up from a resource type and name at run time, so the same lookup must be
        // repeated here to match the button registered in onCreate.
        if (v.getId() == ResourceUtils.getResourceId(this, "id", "xy_activity_account_detail_back_btn")) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "xy_activity_detail"));

        titleView = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "xy_activity_account_detail_title_tv"));

        backButton = (Button) findViewById(ResourceUtils.getResourceId(this, "id", "xy_activity_account_detail_back_btn"));
        backButton.setOnClickListener(this);

        // The default of 3 means a plain launch with no extra opens the change-password page.
        fragmentType = getIntent().getIntExtra("account fragment type", 3);
        BaseFragment fragment = null;
        // Types 0 to 7 each pick the page and set the title; 0, 1 and 2 are the float menu's
        // account page, forum and gifts (FloatActionUtils). Case 4 passes the "data" extra on as
        // "phone". Case 5 forwards "pwd" and tells the page to hide its own title view, since
        // titleView here already shows one.
        switch (fragmentType) {
            case 0:// 悬浮球菜单-账号
                fragment = new AccountFragment();
                titleView.setText("账号");
                break;
            case 1:// 悬浮球菜单-论坛
                fragment = new ForumFragment();
                titleView.setText("论坛");
                break;
            case 2:// 悬浮球菜单-礼包
                fragment = new GiftFragment();
                titleView.setText("礼包");
                break;
            case 3:// 账户信息-修改密码
                fragment = new ChangePwdFragment();
                titleView.setText("修改密码");
                break;
            case 4:// 账户安全
                fragment = new AccountSecurityFragment();
                String phone = getIntent().getStringExtra("data");
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                fragment.setArguments(bundle);
                titleView.setText("账号安全");
                break;
            case 5:// 账户管理-绑定手机
                fragment = new BindPhoneFragment();
                bundle = new Bundle();
                bundle.putString("pwd", getIntent().getStringExtra("pwd"));
                bundle.putBoolean("isHideTitleView", true);
                fragment.setArguments(bundle);
                titleView.setText("绑定手机");
                break;
            case 6:// 用户管理-充值记录
                fragment = new PayHistoryFragment();
                titleView.setText("充值记录");
                break;
            case 7:// 游戏中心
                fragment = new GameCenterFragment();
                titleView.setText("游戏中心");
                break;
        }
        // A type outside 0 to 7 matches no case, leaving fragment null, and it is handed to
        // replace as is.
        int layoutId = ResourceUtils.getResourceId(this, "id", "xy_activity_account_detail_main_layout");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(layoutId, fragment);
        // commit only schedules the swap, so the page is attached after onCreate returns rather
        // than at this line.
        ft.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A missing extra gives -1, which differs from the class hash, so the float window is
        // shown again in that case.
        if (getIntent().getIntExtra("hash_code", -1) != UserCenterActivity.class.hashCode()) {
            XYPaySDK.showFloatWindow(this);
        }
    }

}
