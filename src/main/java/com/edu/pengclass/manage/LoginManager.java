/*
 * Validates phone-number login input, posts it to a password or SMS-code login endpoint and stores
 * the returned session. setLoginInfo checks the number and the secret, copies them into fields and
 * builds the URL; requestLogin shows a progress dialog, checks connectivity and posts the secret
 * as a form value, and its callback reads the saved mobile field. On success the user id, VIP
 * days, token and mobile go into SharedData and the calling Activity is finished; a rejected or
 * failed request clears the user info instead.
 */
package com.edu.pengclass.manage;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.edu.pengclass.PengClassApplication;
import com.edu.pengclass.R;
import com.edu.pengclass.bean.LoginSuccessBean;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.utils.DialogUtils;
import com.edu.pengclass.utils.NetUtils;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.SharedData;
import com.edu.pengclass.utils.UserUtils;
import com.edu.pengclass.utils.ValidateUtils;
import com.edu.pengclass.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;

/**
 * login授权管理工具
 */
public class LoginManager {

  private static LoginManager loginManager;
  private static Lock lock = new ReentrantLock();

  /**
   * Login modes for the what argument of setLoginInfo: CODEWHAT for an SMS code and PWDWHAT for a
   * password.
   */
  public static final int CODEWHAT = 1;
  public static final int PWDWHAT = 0;

  public static LoginManager getInstance() {
    if (ValidateUtils.isNullStr(loginManager)) {
      lock.lock();
      if (ValidateUtils.isNullStr(loginManager)) {
        loginManager = new LoginManager();
      }
      lock.unlock();
    }
    return loginManager;
  }

  private DialogUtils dUtils = DialogUtils.getInstance();
  private NetUtils nUtil = NetUtils.getInstance();
  private CustomProgressDialog progressSPDialog;
  private UserUtils uUtils = UserUtils.getInstance();

  /**
   * These values are kept between setLoginInfo and the asynchronous response, so a second login
   * started before the first one answers replaces both.
   */
  private String mobile;
  private String pwdOrCode;

  /**
   * 设置登录信息
   * @param context 上下文
   * @param what 请求方式
   * @param mobile 手机号
   * @param codeOrPwd  密码或验证码
   */
  public void setLoginInfo(Activity context, int what,String mobile,String codeOrPwd){
    // Checks run in order and stop at the first failure with a toast: a missing number, then a bad
    // number format, then a missing secret, whose message depends on the mode.
    if (ValidateUtils.isNullStr(mobile)) {
      dUtils.showToast(context, context.getString(R.string.phone_hint));
      return;
    }
    if (!ValidateUtils.isMobileNO(mobile)) {
      dUtils.showToast(context, context.getString(R.string.phone_has_no_num));
      return;
    }
    if (ValidateUtils.isNullStr(codeOrPwd)) {
      if (what == PWDWHAT) {
        dUtils.showToast(context, context.getString(R.string.password_hint));
      } else if (CODEWHAT == what) {
        dUtils.showToast(context, context.getString(R.string.code_hint));
      }
      return;
    }
    this.mobile=mobile;
    this.pwdOrCode=codeOrPwd;
    String url=null;
    // The password or code goes in the request body, not in the URL.
    if(what==PWDWHAT){
      // Both templates take the host first and the mobile number second.
      url = String.format(PortConstant.mobilePasswordLogin, "http://api.example",mobile);
    }else if(CODEWHAT==what){
      url= String.format(PortConstant.mobileSmsCodeLogin, "http://api.example",mobile);
    }
    // Any what other than PWDWHAT sends the secret under the smsCode key.
    requestLogin(context,url,what==PWDWHAT?"password":"smsCode");
  }

  /**
   * 密码/验证码方式请求登录
   */
  private void requestLogin(final Context context, String url, String codeOrPwdKey) {
    // The field takes whatever startProgressDialog and stopProgressDialog return, so later calls
    // act on that value; every path below stops the dialog.
    progressSPDialog = dUtils.startProgressDialog(progressSPDialog, context);
    if (!nUtil.checkNet(context)) {
      progressSPDialog = dUtils.stopProgressDialog(progressSPDialog);
      // context is cast to Activity here and in the callbacks, so it must be one; setLoginInfo
      // always passes an Activity.
      dUtils.showToast((Activity) context, context.getResources().getString(R.string.error_no_net));
    } else {
      HashMap<String, String> params = new HashMap<>();
      params.put(codeOrPwdKey, pwdOrCode);
      NetRequest.okHttp3Post(new ResponseCallback<RequestEntity<LoginSuccessBean>>() {
        @Override
        public void onResponseSuccess(String json, RequestEntity<LoginSuccessBean> entity) {
          progressSPDialog = dUtils.stopProgressDialog(progressSPDialog);
          if (ValidateUtils.isNullStr(entity)) {
            return;
          }
          // Code 1 with a result is treated as success; code 0 shows the server message and clears
          // user info; any other code only stops the progress dialog.
          switch (entity.getCode()) {
            case 1:
              LoginSuccessBean successBean = entity.getResult();
              // Code 1 without a result body is handled the same way as code 0.
              if (ValidateUtils.isNullStr(successBean)) {
                dUtils.showToast((Activity) context, entity.getMsg());
                uUtils.clearUserInfo(context);
                return;
              }
              SharedData.addInt(context, "mobileuserId", successBean.getUserId());
              SharedData.addInt(context,"vipDay",successBean.getVipDay());
              SharedData.addString(context, "loginToken", successBean.getToken());
              // The stored mobile comes from the field set in setLoginInfo, not from the response.
              SharedData.addString(context,"mobile",mobile);
              dUtils.closeSoftKeyBoard((Activity) context);
              ((Activity) context).finish();
              break;
            case 0:
              dUtils.showToast((Activity) context, entity.getMsg());
              uUtils.clearUserInfo(context);
              break;
          }
        }

        @Override
        public void onResponseFailed(Call call, Exception e) {
          progressSPDialog = dUtils.stopProgressDialog(progressSPDialog);
          // Any transport failure shows this same timeout toast and clears user info.
          Toast.makeText(PengClassApplication.getInstance(),"登录超时",Toast.LENGTH_LONG).show();
          uUtils.clearUserInfo(context);
        }
      }, url,params);
    }
  }
}
