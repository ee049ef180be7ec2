/*
 * Shows the about screen. It writes the installed version name, prefixed with "V", into the
 * version label, and fetches the about text with a GET request only when the network check passes.
 * It renders that text as HTML. Without a connection it shows a toast and never sends the request.
 * A progress dialog covers the request, and both callbacks close it by reassigning the returned
 * reference. The top-bar back button finishes the activity.
 */
package com.edu.pengclass.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.edu.pengclass.PengClassApplication;
import com.edu.pengclass.R;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.ui.base.BaseActivity;
import com.edu.pengclass.update.UpdateVersion;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.ValidateUtils;
import com.edu.pengclass.view.CustomProgressDialog;

import okhttp3.Call;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept so the anonymous network callback can pass the activity as a context, since this inside
     * the callback refers to the callback.
     */
    private AboutActivity mMain = this;

    private CustomProgressDialog progressSPDialog;

    private TextView contentTxt, versionTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getPageParams();
        // init must run before setContent and request, because both write into the TextViews it
        // looks up.
        init();
        setContent();
        setListener();
        if (netUtils.checkNet(this)) {
            request();
        } else {
            dialogUtil.showToast(this, getString(R.string.error_no_net));
        }
    }

    @Override
    protected void getPageParams() {

    }

    @Override
    protected void init() {
        contentTxt = (TextView) findViewById(R.id.activity_about_synopsis_txt);
        versionTxt = (TextView) findViewById(R.id.activity_about_version);
    }

    @Override
    protected void setContent() {
        setTop(R.mipmap.menubar_return,-1,getString(R.string.about_us));

        // The version is read through the application instance, not this activity. A version name
        // "1.2" becomes the label "V1.2".
        String version = UpdateVersion.getCurrentVersionName(PengClassApplication.getInstance());
        String name = "V" + version;
        versionTxt.setText(name);
    }

    private void request(){
        // The returned dialog is stored so that either callback can stop this same dialog.
        progressSPDialog = dialogUtil.startProgressDialog(progressSPDialog, this);
        // The host string fills the placeholder in the aboutUs template.
        String url = String.format(PortConstant.aboutUs, "http://api.example");
        NetRequest.okHttp3Get(new ResponseCallback<RequestEntity>() {
            @Override
            public void onResponseSuccess(String url, RequestEntity response) {
                progressSPDialog = dialogUtil.stopProgressDialog(progressSPDialog);
                // Only code 1 changes the text. Any other code leaves the layout's own content and
                // shows no message.
                if(response != null && 1 == response.getCode()){
                    // The result is turned into a string and parsed as HTML, so server markup
                    // appears styled. A missing or empty result leaves the text as it was and
                    // says there is no data.
                    String content = response.getResult() == null ? "" : response.getResult().toString();
                    if(!ValidateUtils.isNullStr(content)){
                        contentTxt.setText(Html.fromHtml(content));
                    }else{
                        dialogUtil.showToast(mMain,getString(R.string.no_data));
                    }
                }
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {
                // On failure the dialog closes with no message, and the layout's text stays.
                progressSPDialog = dialogUtil.stopProgressDialog(progressSPDialog);
            }
        }, url);
    }

    @Override
    protected void setListener() {
        // menubarLeft is inherited from BaseActivity. Its only handled click closes the screen.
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
}
