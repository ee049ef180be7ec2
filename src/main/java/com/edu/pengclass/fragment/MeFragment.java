/*
 * Personal-center page that shows the user's login state, VIP days left, phone number, service
 * hotline and app version, and opens a screen for each row tapped. setContent reads the stored uid
 * and shared data and redraws the page on every onStart and after a successful logout. onClick
 * first requires network, then dispatches by view id; most targets go through the private
 * startActivity(Class), which checks the mobileUserId cached by setContent or the login click and
 * shows a login prompt instead when it is empty or "0". updateVersion and loginOut send OkHttp
 * requests whose callbacks update the page only while it is still attached to an Activity.
 */
package com.edu.pengclass.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.pengclass.PengClassApplication;
import com.edu.pengclass.R;
import com.edu.pengclass.bean.VersionUpdateBean;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.manage.DialogManager;
import com.edu.pengclass.ui.AboutActivity;
import com.edu.pengclass.ui.BuyActivity;
import com.edu.pengclass.ui.ChangePwdActivity;
import com.edu.pengclass.ui.LoginActivity;
import com.edu.pengclass.ui.MyStudyActivity;
import com.edu.pengclass.ui.RegisterOrForgetPwdActivity;
import com.edu.pengclass.ui.SearchOrCollectActivity;
import com.edu.pengclass.ui.ZxingActivity;
import com.edu.pengclass.ui.base.BaseFragment;
import com.edu.pengclass.update.UpdateVersion;
import com.edu.pengclass.utils.DialogUtils;
import com.edu.pengclass.utils.FileUtils;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.NetUtils;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.SharedData;
import com.edu.pengclass.utils.UserUtils;
import com.edu.pengclass.utils.ValidateUtils;

import java.util.HashMap;

import okhttp3.Call;

/**
 * Description: 个人中心
 */

public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag used by the Logger calls in onStart and after logout.
     */
    private final String TAG = MeFragment.class.getSimpleName();
    /**
     * Shared dialog manager, used both for the login prompt and for the "already up to date" hint.
     */
    private DialogManager dialogManager = DialogManager.getInstance();
    private TextView meMobile, meLoginId, meSignId, meVipInfoTxt, meUpdateCurrentTxt, meExit;
    private TextView meCallTxt;
    private Button meVipInfoBtn;
    private ImageView meVipInfoImg;
    private RelativeLayout meScanRl, meStudyRl, meCollectRl, meChangePwdRl, meAboutRl, meUpdateRl;
    /**
     * Cached uid, set by setContent and by the login click and read by startActivity(Class); an
     * empty value or "0" means logged out.
     */
    private String mobileUserId;

    /**
     * Handles the login prompt shown by startActivity(Class): OK and the login button both open
     * LoginActivity, the login button dismissing the dialog first, and cancel does nothing.
     */
    private DialogManager.DialogOnClickListener dialogOnClickListener = new DialogManager
            .DialogOnClickListener() {
        @Override
        public void onOkClick() {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }

        @Override
        public void onCancelClick() {

        }

        @Override
        public void onLoginClick() {
            dialogManager.dismiss();
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up and listeners attached before the view is returned, while the texts
        // are only filled in later by onStart.
        View view = inflater.inflate(R.layout.fragment_me, null);
        init(view);
        setListener();

        return view;
    }

    /**
     * Public hook that redraws the page exactly as onStart does.
     */
    public void setData() {
        setContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.i(TAG, "onStart: ");
        // Redrawing on every start lets a login finished in LoginActivity show up when the user
        // comes back to this page.
        setContent();
    }

    @Override
    protected void getParams() {

    }

    @Override
    protected void init(View view) {
        meMobile = (TextView) view.findViewById(R.id.meMobile);
        meLoginId = (TextView) view.findViewById(R.id.meLoginId);
        meSignId = (TextView) view.findViewById(R.id.meSignId);

        meVipInfoImg = (ImageView) view.findViewById(R.id.meVipInfoImg);
        meVipInfoTxt = (TextView) view.findViewById(R.id.meVipInfoTxt);
        meVipInfoBtn = (Button) view.findViewById(R.id.meVipInfoBtn);
        meScanRl = (RelativeLayout) view.findViewById(R.id.meScanRl);
        meStudyRl = (RelativeLayout) view.findViewById(R.id.meStudyRl);
        meCollectRl = (RelativeLayout) view.findViewById(R.id.meCollectRl);
        meChangePwdRl = (RelativeLayout) view.findViewById(R.id.meChangePwdRl);
        meAboutRl = (RelativeLayout) view.findViewById(R.id.meAboutRl);
        meUpdateRl = (RelativeLayout) view.findViewById(R.id.meUpdateRl);
        meUpdateCurrentTxt = (TextView) view.findViewById(R.id.meUpdateCurrentTxt);
        meCallTxt = (TextView) view.findViewById(R.id.meCallTxt);
        meExit = (TextView) view.findViewById(R.id.meExit);
    }

    @Override
    protected void setContent() {
        // Offline with a live Activity, a toast is shown and the old contents stay, mobileUserId
        // included.
        if (!NetUtils.getInstance().checkNet(PengClassApplication.getInstance()) && getActivity() != null
                && !getActivity().isFinishing()) {
            DialogUtils.getInstance().showToast(getActivity(), getResources().getString(R
                    .string.error_no_net));
            return;
        }

        //联系电话
        String hotLineStr = String.format(getActivity().getString(R.string.phone), SharedData
                .readString(getActivity(), "contactHotLine"));
        meCallTxt.setText(hotLineStr);

        String vipStr;
        mobileUserId = UserUtils.getInstance().getUid();
        // Logged-out state: the default VIP text with the buy button, orange login and sign-up
        // links rendered through Html, the phone hidden but keeping its space, and the exit row
        // removed.
        if (ValidateUtils.isNullStr(mobileUserId) || "0".equals(mobileUserId)) {
            vipStr = getResources().getString(R.string.personal_vip_txt);
            String btnStr = getResources().getString(R.string.personal_buy);
            meVipInfoBtn.setText(btnStr);

            String loginStr = "<font color=#F3981C>" + getResources().getString(R.string
                    .personal_login_up) + "</font>";
            String signStr = "<font color=#F3981C>" + getResources().getString(R.string
                    .personal_sign_up) + "</font>";
            meLoginId.setText(Html.fromHtml(loginStr));
            meSignId.setText(Html.fromHtml(signStr));

            meLoginId.setVisibility(View.VISIBLE);
            meSignId.setVisibility(View.VISIBLE);
            meMobile.setVisibility(View.INVISIBLE);
            meExit.setVisibility(View.GONE);

        } else {
            //VIP
            int day = SharedData.readInt(PengClassApplication.getInstance(), "vipDay");
            if (day > 0) {
                vipStr = "您的VIP还有<font color=#F3981C>" + day + "</font>天到期";
                String btnStr = getResources().getString(R.string.personal_buy_again);
                meVipInfoBtn.setText(btnStr);
            } else {
                vipStr = getResources().getString(R.string.personal_vip_txt);
                String btnStr = getResources().getString(R.string.personal_buy);
                meVipInfoBtn.setText(btnStr);
            }

            //mobile
            String mobile = SharedData.readString(PengClassApplication.getInstance(), "mobile");
            // A stored mobile number takes the place of the login and sign-up links.
            if (!ValidateUtils.isNullStr(mobile)) {
                meMobile.setVisibility(View.VISIBLE);
                meLoginId.setVisibility(View.INVISIBLE);
                meSignId.setVisibility(View.INVISIBLE);
                meMobile.setText(mobile);
            } else {
                meMobile.setVisibility(View.INVISIBLE);
            }

            meExit.setVisibility(View.VISIBLE);
        }
        // Both branches set vipStr, which may hold font tags, so it is parsed as HTML.
        meVipInfoTxt.setText(Html.fromHtml(vipStr));
        meVipInfoImg.setImageResource(R.mipmap.vip);

        //版本
        String currentVersionName = UpdateVersion.getCurrentVersionName(getActivity());
        String currentVersion = String.format(getResources().getString(R.string
                .personal_cur_version), currentVersionName);
        meUpdateCurrentTxt.setText(currentVersion);
    }

    @Override
    protected void setListener() {
        meLoginId.setOnClickListener(this);
        meSignId.setOnClickListener(this);
        meVipInfoBtn.setOnClickListener(this);
        meScanRl.setOnClickListener(this);
        meStudyRl.setOnClickListener(this);
        meCollectRl.setOnClickListener(this);
        meChangePwdRl.setOnClickListener(this);
        meAboutRl.setOnClickListener(this);
        meUpdateRl.setOnClickListener(this);
        meExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every row, About included, needs network; offline only a toast appears.
        if (!NetUtils.getInstance().checkNet(PengClassApplication.getInstance())) {
            DialogUtils.getInstance().showToast(getActivity(), getResources().getString(R
                    .string.error_no_net));
            return;
        }

        switch (v.getId()) {
            case R.id.meLoginId://登录
                // The uid is read again because the value cached by setContent may be from before
                // a login or logout.
                mobileUserId = UserUtils.getInstance().getUid();
                // An empty uid or "0" is logged out, as in setContent, and opens the login screen.
                if (ValidateUtils.isNullStr(mobileUserId) || "0".equals(mobileUserId)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.meSignId://注册
                Intent in = new Intent(getActivity(), RegisterOrForgetPwdActivity.class);
                // This extra makes the shared register/forget-password screen run in register
                // mode.
                in.putExtra("activityWhat", RegisterOrForgetPwdActivity.REGISTER_ACTIVTY);
                startActivity(in);
                break;
            case R.id.meVipInfoBtn://开通VIP
                // The Class overload below opens the screen only for a logged-in user.
                startActivity(BuyActivity.class);
                break;
            case R.id.meScanRl://扫一扫
                // Request code 2 must match the check in onRequestPermissionsResult; if the
                // permission is already held the scanner opens at once, and otherwise it opens
                // from the permission result.
                if (FileUtils.checkCameraPermissions(getActivity(), 2)) {
                    startActivity(ZxingActivity.class);
                }
                break;
            case R.id.meStudyRl://我的学习
                startActivity(MyStudyActivity.class);
                break;
            case R.id.meCollectRl://我的收藏
                startActivity(SearchOrCollectActivity.class);
                break;
            case R.id.meChangePwdRl://修改密码
                startActivity(ChangePwdActivity.class);
                break;
            case R.id.meAboutRl://关于
                // About opens through the framework method, so it needs no login.
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.meUpdateRl://版本更新
                updateVersion();
                break;
            case R.id.meExit://退出登录
                loginOut();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, an empty result or a denial shows the toast asking the user to
        // enable camera access.
        if (requestCode == 2 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(ZxingActivity.class);
        } else {
            DialogUtils.getInstance().showToast(getActivity(), "请在应用管理中打开“相机”访问权限！");
        }
    }

    /**
     * Gatekeeper for the login-only screens: a logged-out uid shows a WHAT_STATUS dialog with the
     * personal_login text, and any other uid launches the given Activity.
     */
    private void startActivity(@NonNull Class<?> activity) {
        if (ValidateUtils.isNullStr(mobileUserId) || "0".equals(mobileUserId)) {
            String msg = getString(R.string.personal_login);
            dialogManager.setDialog(getActivity(), dialogManager.WHAT_STATUS, msg,
                    null, dialogOnClickListener);
        } else {
            Intent intent = new Intent(getActivity(), activity);
            // Matched by simple class name; the collection screen gets currentView set to
            // WHAT_COLLECT so it opens in its collect view.
            if ("SearchOrCollectActivity".equals(activity.getSimpleName())) {
                intent.putExtra("currentView", SearchOrCollectActivity.WHAT_COLLECT);
            }
            startActivity(intent);
        }
    }

    /**
     * 请求更新版本号
     */
    private void updateVersion() {
        String versionName = UpdateVersion.getCurrentVersionName(PengClassApplication.getInstance());
        String rootUrl = "https://api.example";
        String appId = "pengclass";
        // The versionInfo template is filled with the root URL, the app id and the current version
        // name, in that order.
        String url = String.format(PortConstant.versionInfo, rootUrl, appId, versionName);

        NetRequest.okHttp3Get(new ResponseCallback<RequestEntity<VersionUpdateBean>>() {
            @Override
            public void onResponseSuccess(String response, RequestEntity<VersionUpdateBean> data) {
                // A reply after the page has left its Activity has no screen to show on.
                if (getActivity() == null) {
                    return;
                }
                VersionUpdateBean result = data.getResult();
                // A reply without a result shows nothing.
                if (!ValidateUtils.isNullStr(result)) {
                    boolean isNewVersion = result.isNewVersion();
                    boolean isForceUpgrade = result.isForceUpgrade();

                    if (isNewVersion) {
                        // The download directory is chosen before the update flow starts.
                        // isForceUpgrade is passed through to UpdateVersion.
                        UpdateVersion.setDownloadDir();
                        UpdateVersion.updateVersion(result, getActivity(), isForceUpgrade);
                    } else {
                        // No newer version: a dialog shows the current version with a confirm
                        // button and no click listener.
                        String versionName = UpdateVersion.getCurrentVersionName(getActivity());
                        String hintStr = String.format(getResources().getString(R.string
                                .personal_update_hint), versionName);

                        dialogManager.setDialog(getActivity(), dialogManager.DEFAULT,
                                hintStr, getString(R.string.confirm), null);
                    }
                }
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {

            }
        }, url);
    }

    private void loginOut() {
        String logoutUrl = "https://api.example";
        String mobile = SharedData.readString(PengClassApplication.getInstance(), "mobile");
        // The logout template is filled with the root URL and the stored mobile number; the POST
        // body is an empty map.
        String url = String.format(PortConstant.logout, logoutUrl, mobile);
        HashMap<String, String> params = new HashMap<>();
        NetRequest.okHttp3Post(new ResponseCallback<RequestEntity>() {
            @Override
            public void onResponseSuccess(String response, RequestEntity data) {
                // Only code 1 counts as a successful logout. The user info is cleared before
                // setContent, so the page redraws in its logged-out state; a page that has left
                // its Activity redraws at its next onStart.
                if (!ValidateUtils.isNullStr(data) && 1 == data.getCode()) {
                    UserUtils.getInstance().clearUserInfo(PengClassApplication.getInstance());
                    if (getActivity() != null) {
                        setContent();
                    }

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        DialogUtils.getInstance().showToast(getActivity(), data.getMsg());
                    }
                    Logger.i(TAG, "" + data.getMsg());
                }
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {

            }
        }, url, params);
    }
}
