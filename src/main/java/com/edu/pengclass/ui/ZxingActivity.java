/*
 * Runs a camera scanning screen and turns a scanned code into a bind request for the signed-in
 * user. The base capture class supplies the camera manager and the decoding. This class gives it
 * the preview surface, passes the camera manager to the scanner overlay in onResume, and handles
 * each decoded result in dealDecode. A recognised code is turned into query text and sent by
 * bindVip, which hands the returned day count to SharedData and closes the screen on success. An
 * unrecognised code shows a toast and restarts scanning.
 */
package com.edu.pengclass.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.pengclass.PengClassApplication;
import com.edu.pengclass.R;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.utils.DESedeCoder;
import com.edu.pengclass.utils.DialogUtils;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.SharedData;
import com.edu.pengclass.utils.UserUtils;
import com.edu.pengclass.utils.ValidateUtils;
import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 二维码
 */

public class ZxingActivity extends BaseCaptureActivity implements View.OnClickListener {

    private static final String TAG = ZxingActivity.class.getSimpleName();

    private ImageView menubarLeft;
    private ImageView menubarRight;
    private TextView menubarCenter;
    private EditText menubarCenterEditText;
    private RelativeLayout menuBarRl;
    private SurfaceView surfaceView;
    private AutoScannerView autoScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing);
        menuBarRl = (RelativeLayout) findViewById(R.id.zXingMenubar);
        menubarLeft = (ImageView) findViewById(R.id.menubarLeft);
        menubarRight = (ImageView) findViewById(R.id.menubarRight);
        menubarCenter = (TextView) findViewById(R.id.menubarCenter);
        menubarCenterEditText = (EditText) findViewById(R.id.menubarCenterEditText);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        autoScannerView = (AutoScannerView) findViewById(R.id.autoscanner_view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The menu bar is restyled each time the screen starts: a black background with only the
        // back icon showing.
        menuBarRl.setBackgroundColor(getResources().getColor(R.color.zx_black));
        menubarLeft.setImageResource(R.mipmap.menubar_return);
        menubarLeft.setVisibility(View.VISIBLE);// 这个让可见
        menubarRight.setVisibility(View.GONE);// 隐藏
        menubarCenter.setVisibility(View.GONE);
        menubarCenterEditText.setVisibility(View.GONE);

        menubarLeft.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gives the overlay the inherited cameraManager each time the screen resumes.
        autoScannerView.setCameraManager(cameraManager);

    }

    @Override
    public SurfaceView getSurfaceView() {
        // If the field is still null, the preview view is looked up again.
        return surfaceView == null ? (SurfaceView) findViewById(R.id.preview_view) : surfaceView;
    }

    @Override
    public void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        Logger.i(TAG, "dealDecode ~~~~~ " + rawResult.getText() + " " + barcode + " " + scaleFactor);
        playBeepSoundAndVibrate(true, false);
        String text = rawResult.getText();
        // Two code formats are accepted. The first must be longer than 11 characters and contain
        // the marker string. Its text from index 20 on is decrypted, and it is sent only if it
        // contains boxUserId=, mac= and sn=.
        if (text != null && text.length() > 11 && text.contains("aSdFgHjKL")) {
            String j_text = text.substring(20);
            Logger.i(TAG, "j_text====" + j_text);
            String m_text = DESedeCoder.getInstance().getDecrypt(j_text);
            Logger.i(TAG, "m_text==" + m_text);
            // The decrypted text is appended to the bind URL exactly as it is.
            if (m_text.contains("boxUserId=") && m_text.contains("mac=") && m_text.contains("sn=")) {
                bindVip(m_text);
            } else {
                DialogUtils.getInstance().showToast(this, "无效信息");
                // Waits one second after the toast before calling reScan.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                reScan();
            }
        } else if (text != null && text.contains("api.tvbox.example/media/xiaochengxu/?")) {
            // Keeps the text from the first "?" on and renames every "id" in it to "boxUserId".
            // Example: a code ending in "?id=42" gives "?boxUserId=42".
            String b_text = text.substring(text.indexOf("?")).replace("id", "boxUserId");
            bindVip(b_text);
        } else {
            DialogUtils.getInstance().showToast(this, "无效信息");
            reScan();
        }
    }

    private void bindVip(String params) {
        String uid = UserUtils.getInstance().getUid();
        // An empty uid or a uid of "0" counts as not signed in. In that case a login-expired toast
        // is shown and the screen closes without sending anything.
        if (!ValidateUtils.isNullStr(uid) && !uid.equals("0")) {
            // All parameters travel in the URL, and the posted map stays empty.
            String url = String.format(PortConstant.bind, "http://api.course.example") + params;
            HashMap<String, String> map = new HashMap<>();
            NetRequest.okHttp3Post(new ResponseCallback<RequestEntity<Integer>>() {
                @Override
                public void onResponseSuccess(String json, RequestEntity<Integer> result) {
                    if (!ValidateUtils.isNullStr(result)) {
                        // Code 0 shows a retry toast and scans again after one second. Code 1
                        // records the days and closes the screen. Any other code, or an empty
                        // result, does nothing further.
                        switch (result.getCode()) {
                            case 0:
                                DialogUtils.getInstance().showToast(ZxingActivity.this, "操作失败，请稍后重试");
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                reScan();
                                break;
                            case 1:
                                int vipDay = result.getResult();
                                // The returned day count is passed to SharedData.addInt under
                                // "vipDay", using the application context.
                                SharedData.addInt(PengClassApplication.getInstance(), "vipDay", vipDay);
                                DialogUtils.getInstance().showToast(ZxingActivity.this, "关联成功");
                                finish();
                                break;
                        }
                    }
                }

                @Override
                public void onResponseFailed(Call call, Exception e) {
                    // A failed request closes the screen without showing a message.
                    finish();
                }
            }, url, map);
        } else {
            DialogUtils.getInstance().showToast(this, "登录过期，请重新登录");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menubarLeft:
                finish();// 结束这个Activity的生命周期
                break;
        }
    }
}
