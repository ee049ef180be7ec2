/*
 * Shows a VIP card purchase, asks the server to create a payment order as soon as the page fills
 * in, and runs Alipay's PayTask on a worker thread when the Alipay row is clicked. The order
 * request stores payInfo, the string later passed to payV2, and payOrder, the order number taken
 * from the response's msg field; alipay refuses to start while payInfo is empty, so a click before
 * the order arrives shows an order failure toast. The payment result comes back to the main thread
 * through mHandler. On status "9000" the activity queries the order status, retrying through
 * delayed REPEAT_REQUEST messages, then either opens SuccessActivity or shows a failure dialog.
 */
package com.edu.pengclass.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.edu.pengclass.PengClassApplication;
import com.edu.pengclass.R;
import com.edu.pengclass.bean.PayResult;
import com.edu.pengclass.bean.PayStatusBean;
import com.edu.pengclass.bean.VipCardBean;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.manage.DialogManager;
import com.edu.pengclass.ui.base.BaseActivity;
import com.edu.pengclass.utils.DialogUtils;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.NetUtils;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.SharedData;
import com.edu.pengclass.utils.UserUtils;
import com.edu.pengclass.utils.ValidateUtils;
import com.edu.pengclass.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.jetbrains.annotations.Nullable;

/**
 * 支付宝支付
 *
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = PayActivity.class.getSimpleName();

    /**
     * Read from the "vipCard" extra; when it is null the name and price stay unset and no order is
     * requested.
     */
    private VipCardBean bean;

    private TextView pay_name, pay_price, pay_user, pay_purcharseId;
    private RelativeLayout payAliRl;

    private CustomProgressDialog progressSPDialog;
    private String payInfo;

    private String payOrder;
    private final int PAY_SUCCESS = 1;
    private final int REPEAT_REQUEST = 2;
    /**
     * Counts status retries. Trace: first query not finished, count 0 to 1 and retry; second,
     * count 1 to 2 and retry; third, count 2 is not below 2, so the failure dialog shows after
     * three queries in all.
     */
    private int count=0;

    private DialogUtils dialogUtils = DialogUtils.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        getPageParams();
        init();
        setContent();
        setListener();
    }

    @Override
    protected void getPageParams() {
        Intent intent = getIntent();
        bean = (VipCardBean) intent.getSerializableExtra("vipCard");
    }

    @Override
    protected void init() {
        pay_name = (TextView) findViewById(R.id.pay_name);
        pay_price = (TextView) findViewById(R.id.pay_price);
        pay_user = (TextView) findViewById(R.id.pay_user);
        pay_purcharseId = (TextView) findViewById(R.id.pay_purcharseId);

        payAliRl = (RelativeLayout) findViewById(R.id.payAliRl);
    }

    @Override
    protected void setContent() {
        setTop(R.mipmap.menubar_return, -1, getString(R.string.pay_mode));

        String tel = SharedData.readString(PengClassApplication.getInstance(), "mobile");
        String text = null;
        // Only when a mobile number is stored is the account line built; otherwise pay_user keeps
        // its layout text.
        if(!ValidateUtils.isNullStr(tel)) {
            text = getString(R.string.cur_account) + tel;
        }

        if(!ValidateUtils.isNullStr(text)) {
            pay_user.setText(Html.fromHtml(text));
        }

        if(bean != null) {
            String servicePeriod = bean.getServicePeriod()+"";
            String name = bean.getName();
            // The string resource receives the card name first and the service period second, both
            // as strings.
            String nameStr = String.format(getString(R.string.ge), name, servicePeriod);
            pay_name.setText(nameStr);

            String priceStr = String.format(getString(R.string.price), (bean.getPrice()+""));
            pay_price.setText(Html.fromHtml(priceStr));

            String url = String.format(PortConstant.createOrder, "http://service.example");

            // The user id comes from UserUtils and the VIP type from the card; the remaining
            // parameters are fixed literals.
            url += "?userId=" + UserUtils.getInstance().getUid()
                    + "&vipType=" + bean.getType()
                    + "&paymentType=1"
                    + "&terminal=3"
                    + "&tradeType=APP";

            // An empty parameter map is sent, since every value travels in the query string.
            HashMap<String, String> map_get = new HashMap<>();
            NetRequest.okHttp3Post(new ResponseCallback<RequestEntity>() {
                @Override
                public void onResponseSuccess(String response, RequestEntity bean) {
                    if(!ValidateUtils.isNullStr(bean) && bean.getResult() != null) {
                        // Inside this callback the parameter bean shadows the VipCardBean field;
                        // its result is cast to String and kept for payV2.
                        payInfo = (String)bean.getResult();

                        payOrder = bean.getMsg();
                        String orderStr = getString(R.string.order) + payOrder;
                        pay_purcharseId.setText(orderStr);
                    }
                }

                @Override
                public void onResponseFailed(Call call, Exception e) {
                }
            }, url, map_get);
        }
    }

    @Override
    protected void setListener() {
        menubarLeft.setOnClickListener(this);
        payAliRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menubarLeft:
                finish();
                break;
            case R.id.payAliRl:
                Logger.i(TAG, "onClick___payAliRl");
                alipay();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PAY_SUCCESS:
                    // msg.obj is the map returned by payV2 in the payment thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Logger.i(TAG, "resultInfo---"+resultInfo+"resultStatus---"+resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        progressSPDialog = dialogUtils.startProgressDialog(progressSPDialog, PayActivity.this);

                        getOrderStatus(payOrder);

                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        DialogUtils.getInstance().showToast(PayActivity.this, getString(R.string.pay_fail));
                    }
                    break;
                case REPEAT_REQUEST:
                    // Retries read the payOrder field again, so the same order is queried each
                    // time.
                    getOrderStatus(payOrder);
                    break;
            }
        }
    };

    private void alipay() {//支付宝支付
        // Network is checked before payInfo so an offline user sees the no-network message first.
        boolean isNet = NetUtils.getInstance().checkNet(PengClassApplication.getInstance());
        if(!isNet) {
            DialogUtils.getInstance().showToast(this, getResources().getString(R.string.error_no_net));
            return;
        }



        if(ValidateUtils.isNullStr(payInfo)) {
            DialogUtils.getInstance().showToast(this, getString(R.string.order_fail));
            return;
        }

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                // payV2 blocks until the payment flow ends, which is why it runs on its own
                // thread.
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = new Message();
                msg.obj = result;
                // The what value is PAY_SUCCESS whatever the outcome; the handler decides success
                // from resultStatus.
                msg.what = PAY_SUCCESS;
                mHandler.sendMessage(msg);
            }

        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void getOrderStatus(String payOrder) {
        String url = String.format(PortConstant.getOrderStatus, "http://service.example");
        // The order number is appended as a path segment.
        url += "/" + payOrder;

        NetRequest.okHttp3Get(new ResponseCallback<RequestEntity<PayStatusBean>>() {
            @Override
            public void onResponseSuccess(String response, RequestEntity<PayStatusBean> bean) {
                if(!ValidateUtils.isNullStr(bean) && bean.getResult() != null) {
                    PayStatusBean statusBean = bean.getResult();
                    // Only order status 3 is treated as done; its vipDay is saved before the
                    // success screen opens.
                    if(statusBean.getOrderStatus() == 3) {
                        SharedData.addInt(PengClassApplication.getInstance(), "vipDay", statusBean.getVipDay());

                        progressSPDialog = dialogUtils.stopProgressDialog(progressSPDialog);
                        DialogUtils.getInstance().showToast(PayActivity.this, getString(R.string.pay_success));
                        Intent intent = new Intent();
                        intent.putExtra("currentInt", 1);
                        intent.setClass(PayActivity.this, SuccessActivity.class);
                        startActivity(intent);
                        // The same result code 144 is set here and after the final failed retry,
                        // so the caller sees one code for both outcomes.
                        setResult(144);
                        finish();
                    }else {
                        if(count<2) {
                            count++;
                            // Waits 1000 ms before the handler's REPEAT_REQUEST case queries
                            // again.
                            mHandler.sendEmptyMessageDelayed(REPEAT_REQUEST, 1000);
                        }else {
                            progressSPDialog = dialogUtils.stopProgressDialog(progressSPDialog);

                            // The stored hotline number is substituted into the failure hint.
                            String mobile = SharedData.readString(PengClassApplication.getInstance(), "contactHotLine");
                            String webHint = String.format(getString(R.string.buy_fail_hint), mobile);

                            // Skips the dialog when the activity is already finishing, since a
                            // dialog cannot be attached to a closing window.
                            if(!PayActivity.this.isFinishing()) {
                                DialogManager.getInstance().setDialog(PayActivity.this, DialogManager.getInstance().DEFAULT, webHint, getString(R.string.confirm), dialogOnClickListener);
                            }

                            setResult(144);
                        }
                    }
                }
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {

            }
        }, url);
    }

    /**
     * Only the OK button acts, closing the activity; cancel and login do nothing.
     */
    private DialogManager.DialogOnClickListener dialogOnClickListener = new DialogManager.DialogOnClickListener() {
        @Override
        public void onOkClick() {
            finish();
        }

        @Override
        public void onCancelClick() {

        }

        @Override
        public void onLoginClick() {

        }
    };
}
