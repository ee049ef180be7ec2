/*
 * Downloads the user agreement text from the server and shows it as HTML in a TextView that
 * scrolls by itself. onCreate prepares the views first and only then requests the text if the
 * network check passes; otherwise it shows a no-network toast and the text stays empty. A progress
 * dialog covers the request and is stopped in both the success and failure callbacks.
 */
package com.edu.pengclass.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.ui.base.BaseActivity;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.view.CustomProgressDialog;

import okhttp3.Call;

/**
 * 协议界面
 *
 */
public class ProtocolActivity extends BaseActivity implements View.OnClickListener {
    private TextView contentTxt;

    private CustomProgressDialog progressSPDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        getPageParams();
        init();
        setContent();
        setListener();

        // The request starts only after setContent, so contentTxt is already found when the
        // response arrives.
        boolean isNet = netUtils.checkNet(this);
        if(isNet) {
            request();
        }else {
            dialogUtil.showToast(this, getString(R.string.error_no_net));
        }
    }

    @Override
    protected void getPageParams() {
    }

    @Override
    protected void init() {
        contentTxt = (TextView) findViewById(R.id.activity_protocol_content);
    }

    @Override
    protected void setContent() {
        setTop(R.mipmap.menubar_return, -1, getString(R.string.vip_protocol));
        // Lets the TextView scroll its own long content without a surrounding ScrollView.
        contentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());

    }

    @Override
    protected void setListener() {
        menubarLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menubarLeft:
                finish();
                break;
        }
    }

    private void request() {
        // The returned dialog is stored so the matching stop call can close the same instance.
        progressSPDialog = dialogUtil.startProgressDialog(progressSPDialog, ProtocolActivity.this);

        String url = String.format(PortConstant.userAgreement, "http://service.example");
        NetRequest.okHttp3Get(new ResponseCallback<RequestEntity>() {
            @Override
            public void onResponseSuccess(String response, RequestEntity bean) {
                progressSPDialog = dialogUtil.stopProgressDialog(progressSPDialog);
                // Only response code 1 fills the text; any other code just closes the dialog and
                // leaves the view empty.
                if(1 == bean.getCode()) {
                    contentTxt.setText(Html.fromHtml(bean.getResult().toString()));
                }
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {
                progressSPDialog = dialogUtil.stopProgressDialog(progressSPDialog);
                dialogUtil.showToast(ProtocolActivity.this, getString(R.string.request_error));
            }
        }, url);
    }
}
