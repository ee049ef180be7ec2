/*
 * Shows the sign-in screen, where a phone number and either a password or a verification code are
 * handed to LoginManager. statusWhat records which of the two the second field holds. toggleStatus
 * flips it and swaps the hint, texts and button visibility, and loginClick sends it along with the
 * trimmed inputs. The phone field is pre-filled from the saved "mobile" value. Register and
 * forgot-password both open RegisterOrForgetPwdActivity with the same request code, and a
 * RESULT_OK from either one closes this screen.
 */
package com.edu.pengclass.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.manage.LoginManager;
import com.edu.pengclass.ui.base.BaseActivity;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.Response.RequestUtils;
import com.edu.pengclass.utils.SharedData;
import com.edu.pengclass.utils.ValidateUtils;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";

    /**
     * Alias for this activity, used wherever a Context or start point is passed.
     */
    private LoginActivity mMain = LoginActivity.this;

    /**
     * Used for both the register launch and the forgot-password launch, so onActivityResult cannot
     * tell which of them returned.
     */
    public static final int REGISTER_REQUEST_CODE = 151;    //注册页面请求码

    private EditText loginPhone;                            // 填写手机号码

    private EditText loginPwdOrCode;                        // 填写密码 验证码

    private ImageButton loginSeePassword;                   //查看密码按钮

    private TextView loginForget;                           //忘记密码按钮

    private TextView switchPwdOrCode;                       //切换密码或验证码登录

    private Button getCodeIdBtn;                            //获取验证码

    /**
     * Passed to LoginManager.setLoginInfo so the second field is read as a password or a code;
     * only toggleStatus changes it, between PWDWHAT and CODEWHAT.
     */
    private int statusWhat = LoginManager.PWDWHAT;          //0 - 密码登录 1 - 验证码登录

    /**
     * Starts true to match a masked password field; hideDisplayClick flips it and applies the
     * matching transformation.
     */
    private boolean isHide = true;                          //false - 显示密码 true - 隐藏密码

    private LoginManager loginManager = LoginManager.getInstance();

    private RequestUtils requestUtils = RequestUtils.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        setContent();
        setListener();
    }

    @Override
    protected void init() {
        loginPhone = (EditText) findViewById(R.id.loginPhoneId);
        loginPwdOrCode = (EditText) findViewById(R.id.loginPasswordId);
        loginSeePassword = (ImageButton) findViewById(R.id.loginSeePasswordId);
        loginForget = (TextView) findViewById(R.id.loginForgetId);
        switchPwdOrCode = (TextView) findViewById(R.id.switchButton);
        getCodeIdBtn = (Button) findViewById(R.id.get_code_Id);
        // Starts hidden because the screen opens in password mode; toggleStatus shows it in code
        // mode.
        getCodeIdBtn.setVisibility(View.GONE);

    }

    @Override
    protected void getPageParams() {
    }

    @Override
    protected void setContent() {
        setTop(R.mipmap.menubar_return,-1,"登录");
        // Reads the same "mobile" key that MainActivity uses for auto-login, so the last number is
        // shown again; an empty value leaves the field blank.
        String mobile = SharedData.readString(mMain, "mobile");
        Logger.d(TAG, "setContent: mobile" + mobile);
        if (!ValidateUtils.isNullStr(mobile)) {
            loginPhone.setText(mobile);
        }
    }

    @Override
    protected void setListener() {
        // These four views are routed through onClick below.
        menubarLeft.setOnClickListener(this);
        loginForget.setOnClickListener(this);
        switchPwdOrCode.setOnClickListener(this);
        getCodeIdBtn.setOnClickListener(this);
    }

    /**
     * 切换密码是否明文显示 *******
     *
     * @param view
     */
    public void hideDisplayClick(View view) {
        if (isHide) {
            isHide = false;
            // 显示密码
            loginPwdOrCode.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            loginSeePassword.setImageResource(R.mipmap.see_pwd);

        } else {
            isHide = true;
            //隐藏密码
            loginPwdOrCode.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            loginSeePassword.setImageResource(R.mipmap.see_pwd_no);
        }
        //光标移到文本末尾
        loginPwdOrCode.setSelection(loginPwdOrCode.getText().length());

    }

    /**
     * 忘记密码
     *
     * @param view
     */
    public void forgetClick(View view) {
        //跳转到注册界面
        Intent intent = new Intent();
        intent.putExtra("activityWhat", RegisterOrForgetPwdActivity.FORGET_PWD_ACTIVTY);   // 0 - 注册    1 - 忘记密码
        intent.setClass(mMain, RegisterOrForgetPwdActivity.class);
        startActivityForResult(intent, REGISTER_REQUEST_CODE);
    }

    /**
     * 登陆
     *
     * @param view
     */
    public void loginClick(View view) {
        String loginPhoneStr = loginPhone.getText().toString().trim();
        // Both values are trimmed but not checked here, so an empty phone or password still
        // reaches setLoginInfo, together with statusWhat.
        String loginPwdOrCodeStr = loginPwdOrCode.getText().toString().trim();
        loginManager.setLoginInfo(
                this,
                statusWhat,
                loginPhoneStr,
                loginPwdOrCodeStr);
    }

    /**
     * 注册
     *
     * @param view
     */
    public void registerClick(View view) {
        //跳转到注册界面
        Intent intent = new Intent();
        intent.putExtra("activityWhat", RegisterOrForgetPwdActivity.REGISTER_ACTIVTY);   // 0 - 注册    1 - 忘记密码
        intent.putExtra("isHasResult", 1);
        intent.setClass(mMain, RegisterOrForgetPwdActivity.class);
        startActivityForResult(intent, REGISTER_REQUEST_CODE);
    }

    /**
     * 回调数据
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //注册成功，回调数据
        if (requestCode == REGISTER_REQUEST_CODE  //注册界面的请求码
                && Activity.RESULT_OK == resultCode) { //注册界面的返回码
            finish();
        }


    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.menubarLeft) {
            dialogUtil.closeSoftKeyBoard(this);
            finish();
        } else if (id == R.id.loginForgetId) {  // 忘记密码
            forgetClick(view);
        } else if (id == R.id.switchButton) {
            //切换密码或者验证码登录
            toggleStatus();
        } else if (id == R.id.get_code_Id) {
            //获取手机验证码
            //获取手机号码
            String phoneInputStr = loginPhone.getText().toString().trim();
            // A blank number only shows a toast; otherwise the number and the button go to
            // getPicCodeAndSendMsg.
            if (!ValidateUtils.isNullStr(phoneInputStr)) {
                requestUtils.getPicCodeAndSendMsg(this, 3, phoneInputStr, getCodeIdBtn);
            } else {
                dialogUtil.showToast(this, getString(R.string.phone_number_cannot_empty));
            }
        }
    }

    /**
     * 切换登录界面
     */
    private void toggleStatus() {
        //重置输入框
        loginPwdOrCode.setText("");

        // The field is cleared first so text typed as a password is not reused as a code, or the
        // reverse. Example: in PWDWHAT a tap moves to CODEWHAT, shows the get-code button and
        // hides the eye button; a second tap undoes each change. isHide is left as it was.
        switch (statusWhat) {
            case LoginManager.PWDWHAT:  // 密码登录状态
                statusWhat = LoginManager.CODEWHAT;
                loginPwdOrCode.setHint(getString(R.string.code_hint));
                switchPwdOrCode.setText(getString(R.string.use_password));
                getCodeIdBtn.setVisibility(View.VISIBLE);
                loginSeePassword.setVisibility(View.GONE);
                break;
            case LoginManager.CODEWHAT:  // 验证码状态
                statusWhat = LoginManager.PWDWHAT;
                loginPwdOrCode.setHint(getString(R.string.password_hint));
                switchPwdOrCode.setText(getString(R.string.use_code));
                getCodeIdBtn.setVisibility(View.GONE);
                loginSeePassword.setVisibility(View.VISIBLE);
                break;
        }
    }
}
