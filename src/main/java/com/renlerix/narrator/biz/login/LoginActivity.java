/*
 * Shows three platform login buttons and a back button, and forwards each platform tap to the
 * presenter. The presenter answers through the View methods. gotUser stores the user's id, name
 * and icon as extras and then finishes. Back finishes with no extras. Both paths return result
 * code 100, so a caller tells success from cancel by whether the extras are present.
 */
package com.renlerix.narrator.biz.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;

import com.renlerix.narrator.R;
import com.renlerix.narrator.biz.base.MVPBaseActivity;
import com.renlerix.narrator.utils.AppUtils;

/**
 * 登录界面
 */
public class LoginActivity extends MVPBaseActivity<ILoginContract.View, LoginPresenter> implements ILoginContract.View {

    private static final String TAG = "LoginActivity";
    private LinearLayout mLl_login_form_qq;
    private LinearLayout mLl_login_form_weChat;
    private LinearLayout mLl_login_form_weiBo;
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //初始化view
        initView();
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    /**
     * One shared listener is attached to all four buttons and dispatches on the view id.
     */
    private void initView() {
        mLl_login_form_qq = findViewById(R.id.ll_login_form_qq);
        mLl_login_form_weChat = findViewById(R.id.ll_login_form_weChat);
        mLl_login_form_weiBo = findViewById(R.id.ll_login_form_weiBo);
        btnBack = findViewById(R.id.btn_login_back);

        mLl_login_form_qq.setOnClickListener(loginClickListener);
        mLl_login_form_weChat.setOnClickListener(loginClickListener);
        mLl_login_form_weiBo.setOnClickListener(loginClickListener);
        btnBack.setOnClickListener(loginClickListener);
    }

    /** 监听微信、qq、微博的点击事件，点击之后跳出相应的第三方接口，进行登录的判定*/
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is a field initializer, so it exists before onCreate calls initView;
            // back goes through onBackPressed, so it also sets the empty result.
            switch (v.getId()) {

                case R.id.ll_login_form_qq:
                    mPresenter.loginQQ(LoginActivity.this);
                    break;
                case R.id.ll_login_form_weChat:
                    mPresenter.loginWX(LoginActivity.this);
                    break;
                case R.id.ll_login_form_weiBo:
                    mPresenter.loginWB(LoginActivity.this);
                    break;

                case R.id.btn_login_back:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * login with platform
     */
    @Override
    public void gotUser(Platform platform) {
        // The result is set before finish so that it is delivered to the caller.
        setLoginResult(platform);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A null platform leaves the result intent without extras.
        setLoginResult(null);
        super.onBackPressed();
    }

    private void setLoginResult(Platform platform) {
        Intent intent = new Intent();

        if(platform != null){
            // User data is read from the platform's stored record, so it must be read before the
            // presenter calls removeAccount.
            String userId = platform.getDb().getUserId();
            String userName = platform.getDb().getUserName();
            String userIcon = platform.getDb().getUserIcon();
            intent.putExtra("SSDK_USER_ID", userId);
            intent.putExtra("SSDK_USER_NAME", userName);
            intent.putExtra("SSDK_USER_ICON", userIcon);
        }

        setResult(100, intent);
    }

    @Override
    public void showToast(String text) {
        AppUtils.showToast(LoginActivity.this, text);
    }

    @Override
    public void cancelLogin() {
        // Cancel uses a short toast with a resource string; other messages go through showToast.
        AppUtils.showShortToast(this,getResources().getString(R.string.cancel_login_third_party));
    }
}
