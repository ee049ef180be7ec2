/*
 * Drives one screen that serves two flows, registering a new account or resetting a forgotten
 * password, picked by a string extra from the caller. onCreate binds the views, reads the extras,
 * adjusts the title, hints and button text for the mode, then wires the clicks. The code button
 * asks the shared request helper to send a verification message. The submit button checks phone,
 * code and password in turn, then posts to register or forgetPwd. On a success code, either
 * request stores the returned user id, VIP days, token and phone number in shared preferences and
 * closes the screen.
 */
package com.edu.pengclass.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.edu.pengclass.R;
import com.edu.pengclass.bean.LoginSuccessBean;
import com.edu.pengclass.config.CommonParametersConstant;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.ui.base.BaseActivity;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.NetUtils;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.RequestUtils;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.SharedData;
import com.edu.pengclass.utils.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 注册或者忘记密码
 */
public class RegisterOrForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    public static String TAG = "RegisterOrForgetPwdActivity";
    /**
     * Intent extra key for an int: only the value 1 makes a successful registration report
     * RESULT_OK.
     */
    public static final String IS_HAS_RESULT = "isHasResult";
    /**
     * Mode values for the ACTIVITY_WHAT extra. If the extra is missing, neither mode matches, so
     * setContent, the code button and submit leave their mode-specific parts out.
     */
    public static final String REGISTER_ACTIVTY = "0";
    public static final String FORGET_PWD_ACTIVTY = "1";
    private Button getCodeId, registerOrLogingBtn;
    private EditText mobileEdit, codeEdit, registerOrNewPwd;
    /**
     * Used inside the anonymous response callbacks, where a bare this would mean the callback
     * rather than the activity.
     */
    private RegisterOrForgetPwdActivity mMain = this;
    private RequestUtils rUtils = RequestUtils.getInstance();
    private int isHasResult = 0;
    private String activityWhat;
    public static final String ACTIVITY_WHAT = "activityWhat";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init looks up views by id.
        setContentView(R.layout.activity_register_forget_pwd);
        init();
        // Must run before setContent and before any click, because both branch on activityWhat.
        getPageParams();
        setContent();
        setListener();
    }

    /**
     * 上个界面获取到的参数判断是注册还是忘记密码
     */
    @Override
    protected void getPageParams() {
        Intent intent = getIntent();
        activityWhat = intent.getStringExtra(ACTIVITY_WHAT);
        // A missing extra yields 0, so no RESULT_OK is sent after registering.
        isHasResult = intent.getIntExtra(IS_HAS_RESULT, 0);
        Logger.d(TAG, "getParams: activityWhat = " + activityWhat);
    }

    @Override
    protected void init() {
        getCodeId = (Button) findViewById(R.id.get_code_Id);
        mobileEdit = (EditText) findViewById(R.id.phone_num_id);
        codeEdit = (EditText) findViewById(R.id.code_id);
        registerOrNewPwd = (EditText) findViewById(R.id.pwd_edit);
        registerOrLogingBtn = (Button) findViewById(R.id.register_or_login);
    }

    @Override
    protected void setContent() {
        // The constant is on the left of equals, so a null activityWhat just matches no branch
        // instead of throwing.
        if (REGISTER_ACTIVTY.equals(activityWhat)) {
            setTop(R.mipmap.menubar_return, -1, getString(R.string.register));
            mobileEdit.setText("");
            registerOrNewPwd.setHint(getString(R.string.password));
            registerOrLogingBtn.setText(getString(R.string.register));
        } else if (FORGET_PWD_ACTIVTY.equals(activityWhat)) {
            setTop(R.mipmap.menubar_return, -1, getString(R.string.forget_password));
            // Pre-fills the "mobile" preference, which both request callbacks write on success. A
            // user who has registered or reset before sees their number.
            if (!ValidateUtils.isNullStr(SharedData.readString(this, "mobile"))) {
                mobileEdit.setText(SharedData.readString(this, "mobile"));
            } else {
                mobileEdit.setText("");
            }
            registerOrNewPwd.setHint(getString(R.string.new_password));
            registerOrLogingBtn.setText(getString(R.string.login));
        }
    }

    @Override
    protected void setListener() {
        // The top-bar back arrow shares this onClick with the two buttons and is told apart by
        // view id.
        menubarLeft.setOnClickListener(this);
        getCodeId.setOnClickListener(this);
        registerOrLogingBtn.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                mMain.setResult(Activity.RESULT_CANCELED, intent);
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_code_Id:
                String mobile = mobileEdit.getText()
                        .toString().trim();
                // Only emptiness is checked before asking for a code. The phone format is checked
                // only on submit.
                if (!ValidateUtils.isNullStr(mobile)) {
                    if (REGISTER_ACTIVTY.equals(activityWhat)) {
                        // Register mode passes 1 and forget-password mode passes 4 as the helper's
                        // int argument. The helper also gets the code button itself.
                        rUtils.getPicCodeAndSendMsg(this, 1, mobile, getCodeId);
                    } else if (FORGET_PWD_ACTIVTY.equals(activityWhat)) {
                        rUtils.getPicCodeAndSendMsg(this, 4, mobile, getCodeId);
                    }
                } else {
                    dialogUtil.showToast(this, getString(R.string.phone_number_cannot_empty));
                }
                break;
            case R.id.register_or_login:
                String rmobile = mobileEdit.getText()
                        .toString().trim();
                String smsCode = codeEdit.getText().toString().trim();
                String pwd = registerOrNewPwd.getText().toString().trim();

                // The checks run in a fixed order: empty phone, phone format, empty code, empty
                // password, password format. The first failure shows a toast and returns, so at
                // most one message appears. Every failure except the phone format also moves focus
                // to the field at fault.
                if (ValidateUtils.isNullStr(rmobile)) {
                    dialogUtil.showToast(this, getResources().getString(
                            R.string.phone_hint));
                    mobileEdit.requestFocus();
                    return;
                } else if (!ValidateUtils.isMobileNO(rmobile)) {
                    dialogUtil.showToast(this, getString(R.string.phone_has_no_num));
                    return;
                } else if (ValidateUtils.isNullStr(smsCode)) {
                    dialogUtil.showToast(this, getResources().getString(R.string.code_hint));
                    codeEdit.requestFocus();
                    return;
                } else if (ValidateUtils.isNullStr(pwd)) {
                    dialogUtil.showToast(this, getResources().getString(
                            R.string.password_hint));
                    registerOrNewPwd.requestFocus();
                    return;
                } else if (!ValidateUtils.isPwd(pwd)) {
                    dialogUtil.showToast(this, getString(R.string.new_passwords_is_atypical));
                    registerOrNewPwd.requestFocus();
                    return;
                } else {
                    Log.d(TAG, "onClick: activityWhat = " + activityWhat);
                    // With no network, only a toast is shown and no request is sent. The typed
                    // values stay in place for a retry.
                    if (NetUtils.getInstance().checkNet(this)) {
                        if (REGISTER_ACTIVTY.equals(activityWhat)) {
                            register(rmobile, smsCode, pwd);
                        } else if (FORGET_PWD_ACTIVTY.equals(activityWhat)) {
                            forgetPwd(rmobile, smsCode, pwd);
                        }
                    } else {
                        dialogUtil.showToast(this, getString(R.string.error_no_net));
                    }
                }
                break;
            // Same outcome as the back key, but the soft keyboard is closed first.
            case R.id.menubarLeft:
                dialogUtil.closeSoftKeyBoard(this);
                Intent intent = new Intent();
                mMain.setResult(Activity.RESULT_CANCELED, intent);
                finish();
                break;
        }
    }

    /**
     * Sends the registration as a JSON body built from a map of phone, user source, user type, SMS
     * code and password. The response callback handles code 0 as a server-side refusal and code 1
     * as success. Any other code produces no visible reaction.
     */
    private void register(String mobile, String smsCode, String pwd) {
        // String.format puts the host into the endpoint template from PortConstant.register.
        String uri = String.format(PortConstant.register, "http://api-service.example");
        Map<String, Object> map = new HashMap<>();
        map.put("mobile",mobile);
        map.put("userSource", CommonParametersConstant.userSource);
        map.put("type", CommonParametersConstant.userType);
        map.put("smsCode",smsCode);
        map.put("password",pwd);
        // The map entries become a JSON object, and its toString() text is the posted body.
        JSONObject json = new JSONObject(map);
        // An exception raised while starting the request is caught and dropped, so the user sees
        // nothing in that case.
        try {
            Log.d(TAG, "register: sending register request");
            NetRequest.okHttp3PostBodyLog(new ResponseCallback<RequestEntity<LoginSuccessBean>>() {
                @Override
                public void onResponseSuccess(String json, RequestEntity<LoginSuccessBean> requestEntity) {
                    if (!ValidateUtils.isNullStr(requestEntity)) {
                        switch (requestEntity.getCode()) {
                            // Code 0 shows the server's own message and leaves the form open.
                            case 0:
                                dialogUtil.showToast(mMain, requestEntity.getMsg());
                                return;
                            case 1:

                                LoginSuccessBean result = requestEntity.getResult();
                                // A success code with no result object is handled like a refusal,
                                // showing the server message instead of storing anything.
                                if (!ValidateUtils.isNullStr(result)) {
                                    int mobileuserId = result.getUserId();
                                    int vipDay = result.getVipDay();
                                    String loginToken = result.getToken();
                                    // These four preference keys are shared with forgetPwd, so a
                                    // later login state reads the same values whichever flow wrote
                                    // them.
                                    SharedData.addInt(mMain, "mobileuserId", mobileuserId);
                                    SharedData.addInt(mMain, "vipDay", vipDay);
                                    SharedData.addString(mMain, "loginToken", loginToken);
                                    SharedData.addString(mMain, "mobile", mobile);
                                    dialogUtil.showToast(mMain, mMain.getString(R.string.register_success));
                                    // Without this call the activity's result stays at Android's
                                    // default, RESULT_CANCELED. A caller that did not pass
                                    // isHasResult 1 therefore sees a cancel even after a
                                    // successful registration.
                                    if (1 == isHasResult) {
                                        Intent intent = new Intent();
                                        mMain.setResult(Activity.RESULT_OK, intent);
                                    }
                                    dialogUtil.closeSoftKeyBoard(mMain);
                                    // The keyboard is closed before finishing, so it does not
                                    // linger over the previous screen.
                                    mMain.finish();
                                } else {
                                    dialogUtil.showToast(mMain, requestEntity.getMsg());
                                }
                                break;
                        }
                    }
                }

                @Override
                public void onResponseFailed(Call call, Exception e) {
                    Logger.d(TAG, "register is fail");
                    dialogUtil.showToast(mMain, mMain.getString(R.string.requestError));
                }
            }, uri, json.toString());
        } catch (Exception e) {

        }

    }

    /**
     * Unlike register, the phone number goes into the URL as the template's second format
     * argument. The request is posted through okHttp3Post rather than as a JSON body.
     */
    private void forgetPwd(String mobile, String smsCode, String password) {
        // The new password and the code go in the request body, not in the URL.
        String url = String.format(PortConstant.forgetPassword, "http://api-service.example", mobile);
        HashMap<String, String> params = new HashMap<>();
        params.put("password", password);
        params.put("smsCode", smsCode);
        // The callback mirrors register's, with codes 0 and 1 handled the same way. The one
        // difference is that success here always sets RESULT_OK, whatever isHasResult holds.
        NetRequest.okHttp3Post(new ResponseCallback<RequestEntity<LoginSuccessBean>>() {
            @Override
            public void onResponseSuccess(String json, RequestEntity<LoginSuccessBean> requestEntity) {
                if (!ValidateUtils.isNullStr(requestEntity)) {
                    switch (requestEntity.getCode()) {
                        // Code 0 shows the server's message, and the user can correct the code or
                        // password and submit again.
                        case 0:
                            dialogUtil.showToast(mMain, requestEntity.getMsg());
                            break;
                        case 1:
                            LoginSuccessBean result = requestEntity.getResult();
                            if (!ValidateUtils.isNullStr(result)) {
                                int mobileuserId = result.getUserId();
                                int vipDay = result.getVipDay();
                                String loginToken = result.getToken();
                                // Overwrites any stored id, VIP days and token with those returned
                                // for the reset account, and records the phone number used.
                                SharedData.addInt(mMain, "mobileuserId", mobileuserId);
                                SharedData.addInt(mMain, "vipDay", vipDay);
                                SharedData.addString(mMain, "loginToken", loginToken);
                                SharedData.addString(mMain, "mobile", mobile);
                                dialogUtil.showToast(mMain, mMain.getString(R.string.forget_password_success));
                                Intent intent = new Intent();
                                mMain.setResult(Activity.RESULT_OK, intent);
                                dialogUtil.closeSoftKeyBoard(mMain);
                                mMain.finish();
                            } else {
                                dialogUtil.showToast(mMain, requestEntity.getMsg());
                            }
                            break;
                    }
                }
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {
                // Failure only logs and shows a toast. No preference is changed and the activity
                // stays open.
                Logger.d(TAG, "forgetPwd is fail");
                dialogUtil.showToast(mMain, mMain.getString(R.string.requestError));
            }
        }, url, params);
    }

}
