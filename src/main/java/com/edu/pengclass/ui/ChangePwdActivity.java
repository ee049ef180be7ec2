/*
 * Changes the account password. setPage checks the old, new and repeated new passwords in order.
 * It stops at the first problem with a toast and moves focus to a field. If all checks pass, it
 * posts the passwords together with the stored mobile number. Each response code sets the field
 * what before a dialog is shown. The shared dialog listener reads what, so only the success dialog
 * closes the screen, on either button. A progress dialog covers the request and is closed on every
 * outcome, including no network.
 */
package com.edu.pengclass.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.edu.pengclass.R;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.manage.DialogManager;
import com.edu.pengclass.ui.base.BaseActivity;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.SharedData;
import com.edu.pengclass.utils.ValidateUtils;
import com.edu.pengclass.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 描述: 修改密码界面
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = ChangePwdActivity.class.getSimpleName();
    private CustomProgressDialog progressSPDialog;
    private DialogManager dialogManager = DialogManager.getInstance();//弹出的对话框
    /**
     * Set before each dialog so the listener can tell which dialog it is answering. A value of 4
     * marks success and -1 marks failure.
     */
    private int what;
    /**
     * Created in setListener, which runs before any click can start a request, so it exists when
     * changePwd's callbacks pass it to setDialog.
     */
    private DialogManager.DialogOnClickListener dialogOnClickListener;
    private EditText oldPasswordEdit;//原密码
    private EditText newPasswordEdit;//新密码
    private EditText secondPasswordEdit;//重复密码
    private Button okBtn;//确认修改
    private ChangePwdActivity mMain = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        getPageParams();
        init();//获得控件
        setContent();//显示标题栏
        setListener();//设置监听器
    }

    @Override
    protected void getPageParams() {

    }

    @Override
    protected void init() {
        oldPasswordEdit = (EditText) findViewById(R.id.change_pwd_first);
        newPasswordEdit = (EditText) findViewById(R.id.change_pwd_two);
        secondPasswordEdit = (EditText) findViewById(R.id.change_pwd_three);
        okBtn = (Button) findViewById(R.id.change_pwd_ok);
    }

    @Override
    protected void setContent() {
        setTop(R.mipmap.menubar_return,-1,getString(R.string.charge_password));
    }

    @Override
    protected void setListener() {
        okBtn.setOnClickListener(this);
        menubarLeft.setOnClickListener(this);
        dialogOnClickListener = new DialogManager.DialogOnClickListener() {
            @Override
            public void onOkClick() {
                // 密码修改成功后关闭页面
                if (what == 4) {
                    mMain.finish();
                }
            }

            @Override
            public void onCancelClick() {
                // Dismissing the success dialog closes the screen as well, the same as confirming
                // it.
                if (what == 4) {
                    mMain.finish();
                }
            }

            @Override
            public void onLoginClick() {

            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menubarLeft:
                finish();
                break;
            case R.id.change_pwd_ok:
                setPage();//点击了修改按钮
                break;
        }
    }

    /**
     * 检查三个密码是否合理
     */
    private void setPage() {
        // Trimming makes a field of only spaces count as empty, and spaces at either end are never
        // sent.
        String oldPaw = oldPasswordEdit.getText().toString().trim();
        String newPaw = newPasswordEdit.getText().toString().trim();
        String again = secondPasswordEdit.getText().toString().trim();
        if (ValidateUtils.isNullStr(oldPaw)) {
            // 原密码为空
            dialogUtil.showToast(mMain, getString(R.string.enter_old_password));
            oldPasswordEdit.requestFocus();
        }else if (ValidateUtils.isNullStr(newPaw)) {
            // 新密码为空
            dialogUtil.showToast(mMain, getString(R.string.enter_new_password));
            newPasswordEdit.requestFocus();
        } else if(ValidateUtils.isNullStr(again)){
            // 确认密码为空
            dialogUtil.showToast(mMain, getString(R.string.enter_confirm_password));
            secondPasswordEdit.requestFocus();
        } else if (!newPaw.equals(again)) {
            // 新密码与确认密码不同
            dialogUtil.showToast(mMain, getString(R.string.enter_new_password_differ));
            // On a mismatch, focus goes to the new-password field rather than the repeat field.
            newPasswordEdit.requestFocus();
        } else if (!ValidateUtils.isPwd(again)) {
            // 对新密码进行格式验证
            dialogUtil.showToast(mMain, getString(R.string.new_passwords_is_atypical));
            // The format check runs on again, which equals newPaw here because the branch before
            // ruled out a mismatch.
            newPasswordEdit.requestFocus();
        } else {
            // The dialog starts before the network check, so the no-network branch must close it
            // again.
            progressSPDialog = dialogUtil.startProgressDialog(progressSPDialog, mMain);
            // 检测网络，无网络时提示用户连接网络
            if (netUtils.checkNet(this)) {
                // The mobile number comes from SharedData, not from the form, and both copies of
                // the new password are sent.
                changePwd(SharedData.readString(mMain,"mobile"),oldPaw,newPaw,again);
            } else {
                progressSPDialog = dialogUtil.stopProgressDialog(progressSPDialog);
                dialogUtil.showToast(this, getString(R.string.error_no_net));
            }
        }
    }

    /**
     * 修改密码
     * @param mobile 手机号
     * @param oldPassword 原密码
     * @param password1 新密码
     * @param password2 再次输入新密码
     */
    private void changePwd(String mobile,String oldPassword,String password1,String password2) {
        String url = String.format(PortConstant.changePwd, "https://api.example");
        Map<String,String> parMap = new HashMap<>();
        parMap.put("mobile",mobile);
        parMap.put("oldPassword",oldPassword);
        parMap.put("password1",password1);
        parMap.put("password2",password2);
        // Only the URL is logged; the parameter map holding the passwords is not.
        Logger.d(TAG,"changePwd Url:"+url);
        NetRequest.okHttp3Post(new ResponseCallback<RequestEntity>() {
            @Override
            public void onResponseSuccess(String url, RequestEntity response) {
                progressSPDialog = dialogUtil.stopProgressDialog(progressSPDialog);
                if (!ValidateUtils.isNullStr(response)) {
                    // Code 0 shows the server's message with what set to -1, so closing it leaves
                    // the form open for another try. Code 1 shows success with what set to 4. Any
                    // other code only closes the progress dialog.
                    switch (response.getCode()) {
                        case 0:
                            // 操作失败
                            what = -1;
                            dialogManager.setDialog(mMain, dialogManager.DEFAULT, response.getMsg(),
                                    getString(R.string.confirm), dialogOnClickListener);
                            break;
                        case 1:
                            // 密码修改完成
                            what = 4;
                            dialogManager.setDialog(mMain, dialogManager.DEFAULT,
                                    getString(R.string.password_succeed),
                                    getString(R.string.confirm), dialogOnClickListener);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {
                // A network failure only closes the progress dialog. No message appears, and what
                // keeps its last value.
                progressSPDialog = dialogUtil.stopProgressDialog(progressSPDialog);
            }
        }, url, parMap);
    }
}
