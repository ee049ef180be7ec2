/*
 * Shows a result screen after a payment or an activation. The "currentInt" extra picks the image,
 * message and title for payment success (the default), activation success or payment failure. The
 * back icon and the single button both close the screen.
 */
package com.edu.pengclass.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.ui.base.BaseActivity;

/**
 * 支付成功界面
 */
public class SuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the "currentInt" extra. Any other value leaves the image, text and title as they
     * are.
     */
    private final int PAY_SUCCESS = 1;// 付款成功
    private final int ACTIVE_SUCCESS = 2;// 激活成功
    private final int WX_PAY_FAIL = 3;// 微信付款失败

    private ImageView paySuccessImg;
    private Button paySuccessBtn;
    private TextView paySuccessTxt;
    private int currentInt = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        getPageParams();
        init();
        setContent();
        setListener();
    }

    /**
     * 得到上个页面传来的参数
     */
    @Override
    protected void getPageParams() {
        Intent intent = getIntent();
        // If the extra is missing, the screen shows a payment success.
        currentInt = intent.getIntExtra("currentInt", PAY_SUCCESS);
    }

    @Override
    protected void init() {
        paySuccessImg = (ImageView) findViewById(R.id.paySuccessImg);
        paySuccessTxt = (TextView) findViewById(R.id.paySuccessTxt);
        paySuccessBtn = (Button) findViewById(R.id.paySuccessBtn);
    }

    @Override
    protected void setContent() {
        if (currentInt == PAY_SUCCESS) {
            paySuccessImg.setImageResource(R.mipmap.success_pay);
            String buySuccess = getString(R.string.buy_success);
            paySuccessTxt.setText(buySuccess);
            setTop(R.mipmap.menubar_return, -1, getString(R.string.pay_success));
        } else if (currentInt == WX_PAY_FAIL) {
            // The failure case has no image, so the image view is hidden, and the failure text is
            // also used as the title.
            paySuccessImg.setVisibility(View.GONE);
            String wxPayFail = getString(R.string.pay_fail);
            paySuccessTxt.setText(wxPayFail);
            setTop(R.mipmap.menubar_return, -1, wxPayFail);
        } else if (currentInt == ACTIVE_SUCCESS) {
            paySuccessImg.setImageResource(R.mipmap.success_active);
            String activeSuccess = getString(R.string.activation_successful);
            paySuccessTxt.setText(activeSuccess);
            setTop(R.mipmap.menubar_return, -1, getString(R.string.activation_success));
        }
    }

    @Override
    protected void setListener() {
        menubarLeft.setOnClickListener(this);
        paySuccessBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menubarLeft:
            // Both controls only close the screen, and no result is sent back to the caller.
            case R.id.paySuccessBtn:
                finish();
                break;
        }
    }
}
