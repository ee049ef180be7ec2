/*
 * Singleton that asks the server to send an SMS code and locks the requesting button for sixty
 * seconds. The button is disabled before the request. A reply with code 1 starts a countdown that
 * shows the remaining seconds, then restores the label and re-enables the button. Any other reply,
 * or a failure, re-enables it at once.
 */
package com.edu.pengclass.utils.Response;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

import com.edu.pengclass.R;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.utils.DialogUtils;
import com.edu.pengclass.utils.ValidateUtils;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 短信验证码请求
 */
public class RequestUtils {
    private static RequestUtils requestUtils;

    public static synchronized RequestUtils getInstance() {
        if (requestUtils == null) {
            requestUtils = new RequestUtils();
        }
        return requestUtils;
    }

    /**
     * 请服务器向手机号发送验证码，成功后按钮倒计时 60 秒
     * @param type 1 注册, 3 登录, 4 找回密码
     */
    public void getPicCodeAndSendMsg(final Activity activity, int type, String mobile, final Button btn) {
        // The sendSmsCode template is filled with the host, the mobile and the type, in that
        // order.
        String url = String.format(PortConstant.sendSmsCode, "http://api.example", mobile, type);
        // Disabled before sending, so further taps cannot send again while the request is in
        // flight.
        btn.setEnabled(false);
        NetRequest.okHttp3Post(new ResponseCallback<RequestEntity>() {
            @Override
            public void onResponseSuccess(String json, RequestEntity entity) {
                // For a non-string object isNullStr only tests null, so this is a plain null check
                // on the parsed entity.
                if (!ValidateUtils.isNullStr(entity) && entity.getCode() == 1) {
                    countDown(btn);
                } else {
                    btn.setEnabled(true);
                }
                // Whenever an entity was parsed, its server message is shown, whether the code
                // means success or failure.
                if (!ValidateUtils.isNullStr(entity)) {
                    DialogUtils.getInstance().showToast(activity, entity.getMsg());
                }
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {
                btn.setEnabled(true);
                DialogUtils.getInstance().showToast(activity, activity.getString(R.string.requestError));
            }
        }, url, new HashMap<String, String>());
    }

    private void countDown(final Button btn) {
        // The original label is captured before the first tick so onFinish can restore it.
        final CharSequence text = btn.getText();
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the value: 42500 ms remaining shows 42s.
                btn.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btn.setText(text);
                btn.setEnabled(true);
            }
        }.start();
    }
}
