/*
 * Hosts the three bottom tabs, checks for an app update at start, and keeps a saved login alive. A
 * NetWorkChangedReceiver, registered in onResume and removed in onPause, posts HANDLER_NET_CHANGED
 * to the handler. Unless the network is really down, that message runs getPageParams, which logs
 * in again by token when a token and phone are saved, then refreshes the fragments that exist and
 * re-shows the checked tab through setContent. The same handler's HANDLER_TIME message ends the
 * two-press exit window. Tab switches go through checkedChangeListener, which creates each
 * fragment on first use and keeps the top bar in step.
 */
package com.edu.pengclass.ui;

import android.content.Context;
import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.edu.pengclass.PengClassApplication;
import com.edu.pengclass.R;
import com.edu.pengclass.bean.LoginSuccessBean;
import com.edu.pengclass.bean.VersionUpdateBean;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.fragment.AllCourseFragment;
import com.edu.pengclass.fragment.MainFragment;
import com.edu.pengclass.fragment.MeFragment;
import com.edu.pengclass.receiver.NetWorkChangedReceiver;
import com.edu.pengclass.ui.base.BaseFragmentActivity;
import com.edu.pengclass.update.DownLoadApk;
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
 * pengClass 主页面
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private final String TAG = MainActivity.class.getSimpleName();

    private RadioGroup bottomBtnGroup;

    private RadioButton mainBtn;
    private RadioButton courseBtn;
    private RadioButton meBtn;

    private String loginToken;
    private String loginAccountNumber;

    private MainFragment mainFragment;
    private AllCourseFragment allCourseFragment;
    private MeFragment meFragment;

    /**
     * The receiver is built with HANDLER_NET_CHANGED; HANDLER_TIME is posted by onBackPressed.
     */
    private final int HANDLER_NET_CHANGED = 1;// 网络变化
    private final int HANDLER_TIME = 2;// 延时

    private NetWorkChangedReceiver netWorkChangedReceiver;

    /**
     * True for two seconds after a first back press; a second press inside that window finishes
     * the activity.
     */
    private boolean isExit = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.i(TAG, "handler__what=" + msg.what);
            switch (msg.what) {
                case HANDLER_NET_CHANGED: {// 网络变化
                    // The receiver puts an int state in obj, and -1 is the only value treated as
                    // disconnected.
                    int state = (int) msg.obj;
                    if (-1 == state) {// 网络断开
                        // The state is checked again against the current network; if checkNet
                        // still finds a connection, the message is handled like a reconnect.
                        boolean isNet = NetUtils.getInstance()
                                .checkNet(PengClassApplication.getInstance());
                        if (!isNet) {// 确保断网
                            DialogUtils.getInstance().showToast(
                                    MainActivity.this,
                                    getResources().getString(
                                            R.string.error_no_net));
                            return;
                        }
                    }

                    // Refresh order after a reconnect: check the saved login first, then reload
                    // the fragments that already exist, then re-attach the checked tab.
                    getPageParams();
                    Logger.i(TAG, "mainFragment is null "
                            + (mainFragment == null));
                    //fragment不为空，更新数据
                    if (mainFragment != null) {
                        mainFragment.setData();
                    }

                    Logger.i(TAG, "allCourseFragment is null "
                            + (allCourseFragment == null));
                    //fragment不为空，更新数据
                    if (allCourseFragment != null) {
                        allCourseFragment.setDate();
                    }

                    setContent();

                    break;

                }
                case HANDLER_TIME: {// 延时
                    isExit = false;// 取消退出
                    break;
                }

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initView must run before setListener, since the listener is set on views it looks up; it
        // also checks mainBtn as the default tab.
        initView();
        updateVersion();
        setListener();

        //检查读写权限
        FileUtils.checkWritePermissions(MainActivity.this, 2);
        // After recreation the fragment manager already holds the old fragments, so they are found
        // by tag instead of being made again, and all but home are hidden. This matches mainBtn
        // being checked in initView and stops tabs from showing over each other.
        // commitAllowingStateLoss lets the commit proceed even if state was already saved.
        if (savedInstanceState != null) {
            mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
            allCourseFragment = (AllCourseFragment) getSupportFragmentManager().findFragmentByTag("AllCourseFragment");
            meFragment = (MeFragment) getSupportFragmentManager().findFragmentByTag("MeFragment");


            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!ValidateUtils.isNullStr(allCourseFragment)) {
                transaction.hide(allCourseFragment);
            }
            if (!ValidateUtils.isNullStr(meFragment)) {
                transaction.hide(meFragment);
            }

            if (!ValidateUtils.isNullStr(mainFragment)) {
                transaction.show(mainFragment);
            }
            transaction.commitAllowingStateLoss();
        }

    }




    @Override
    protected void onStart() {
        super.onStart();
        Logger.i(TAG,"onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause sets the field to null, so each resume builds a fresh receiver and registers it
        // once; together they keep at most one registration while the activity is in front.
        if (netWorkChangedReceiver == null) {
            netWorkChangedReceiver = new NetWorkChangedReceiver(handler,
                    HANDLER_NET_CHANGED);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkChangedReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (netWorkChangedReceiver != null) {
                // Clearing the field makes a second onPause skip the unregister call.
                unregisterReceiver(netWorkChangedReceiver);
                netWorkChangedReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            // 没有注册时，“unregisterReceiver”会抛出异常，直接捕获即可
            e.printStackTrace();
        }
    }

    @Override
    protected void getPageParams() {
        loginAccountNumber = SharedData.readString(
                PengClassApplication.getInstance(), "mobile");
        loginToken = SharedData.readString(
                PengClassApplication.getInstance(), "loginToken");
        Logger.i(TAG, "mobile=== " + loginAccountNumber + "  token present=== "
                + !ValidateUtils.isNullStr(loginToken));
        // Both a token and a phone number must be saved; if either is missing, no request is made
        // and the stored state is left as it is.
        if (!ValidateUtils.isNullStr(loginToken) && !ValidateUtils.isNullStr(loginAccountNumber)) {
            autoLogin(loginAccountNumber);
        }
    }

    @Override
    protected void initView() {
        bottomBtnGroup = (RadioGroup) findViewById(R.id.bottomBtnGroup);
        mainBtn = (RadioButton) findViewById(R.id.mainBtn);
        courseBtn = (RadioButton) findViewById(R.id.courseBtn);
        meBtn = (RadioButton) findViewById(R.id.meBtn);
        setTop();
        mainBtn.setChecked(true);
    }

    private void setTop() {
        //设置顶部导航 首页
        setTop(-1, R.mipmap.menubar_search, "");
        // The home top bar shows the search box; checkedChangeListener hides it again for the me
        // tab.
        menubarCenterEditText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setContent() {
        // Picks the fragment from the checked button and creates it only on first use, so
        // returning to a tab reuses the same instance; with nothing checked it falls back to home.
        if (mainBtn.isChecked()) {
            if (ValidateUtils.isNullStr(mainFragment)) {
                mainFragment = new MainFragment();
            }
            traFragment(mainFragment, R.id.mainContent);
            setTop();
        } else if (courseBtn.isChecked()) {
            if (ValidateUtils.isNullStr(allCourseFragment)) {
                allCourseFragment = new AllCourseFragment();
            }
            traFragment(allCourseFragment, R.id.mainContent);
            setTop();
        } else if (meBtn.isChecked()) {
            if (ValidateUtils.isNullStr(meFragment)) {
                meFragment = new MeFragment();
            }
            traFragment(meFragment, R.id.mainContent);
            setTop(-1, -1, "我的");
        } else {//如果默认选中为空，设置默认是首页被选中
            if (ValidateUtils.isNullStr(mainFragment)) {
                mainFragment = new MainFragment();
            }
            traFragment(mainFragment, R.id.mainContent);
            setTop();
        }

    }

    @Override
    protected void setListener() {
        bottomBtnGroup.setOnCheckedChangeListener(checkedChangeListener);
        menubarRight.setOnClickListener(this);
    }

    /**
     * Makes the same choice as setContent, driven by the newly checked id; only the me branch
     * hides the search box, and the other two show it again through setTop().
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
            if (checkId == R.id.mainBtn) {
                //首页
                if (ValidateUtils.isNullStr(mainFragment)) {
                    mainFragment = new MainFragment();
                }
                traFragment(mainFragment, R.id.mainContent);
                setTop();
            } else if (checkId == R.id.courseBtn) {
                //全部课程
                if (ValidateUtils.isNullStr(allCourseFragment)) {
                    allCourseFragment = new AllCourseFragment();
                }
                traFragment(allCourseFragment, R.id.mainContent);
                setTop();
            } else if (checkId == R.id.meBtn) {
                //我的
                if (ValidateUtils.isNullStr(meFragment)) {
                    meFragment = new MeFragment();
                }
                traFragment(meFragment, R.id.mainContent);
                setTop(-1, -1, "我的");
                menubarCenterEditText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 检查版本更新
     */
    private void updateVersion() {
        String versionName = UpdateVersion.getCurrentVersionName(this);
        String updateUrl = String.format(PortConstant.versionInfo, "http://api.example", "pengclass", versionName);

        // Failures are ignored, so the app runs on without an update prompt.
        NetRequest.okHttp3Get(new ResponseCallback<RequestEntity<VersionUpdateBean>>() {
            @Override
            public void onResponseSuccess(String result, RequestEntity<VersionUpdateBean> requestEntity) {
                VersionUpdateBean data = requestEntity.getResult();
                if (!ValidateUtils.isNullStr(data)) {
                    // Nothing happens unless isNewVersion is true; the download folder is set
                    // before the hand-off, and isForceUpgrade is passed on unchanged.
                    boolean upDate = data.isNewVersion();
                    boolean force = data.isForceUpgrade();
                    if (upDate) {//有升级
                        UpdateVersion.setDownloadDir();
                        UpdateVersion.updateVersion(data, MainActivity.this, force);
                    }
                }
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {

            }
        }, updateUrl);


    }
    /**
     * 同步获取用户信息
     *
     * @param mobile
     */
    private void autoLogin(String mobile) {
        String loginByTokenUrl = String.format(PortConstant.userLoginByToken, "http://api.example", mobile);
        // The map stays empty; the phone number travels in the formatted URL.
        HashMap<String, String> paramsMap = new HashMap<>();
        NetRequest.okHttp3Post(
                new ResponseCallback<RequestEntity<LoginSuccessBean>>() {
                    @Override
                    public void onResponseSuccess(String result, RequestEntity<LoginSuccessBean> requestEntity) {
                        if (!ValidateUtils.isNullStr(requestEntity)) {
                            LoginSuccessBean data = requestEntity.getResult();
                            int code = requestEntity.getCode();
                            // Only code 1 with a non-null result counts as success: the new token,
                            // the user id (under "mobileuserId") and vipDay are saved, and the me
                            // tab is refreshed if it exists. Example: code 0, or code 1 with no
                            // result, falls through to clearUserInfo.
                            if (code == 1 && !ValidateUtils.isNullStr(data)) {
                                String token = data.getToken();
                                int userId = data.getUserId();
                                int vipDay = data.getVipDay();
                                SharedData.addString(
                                        PengClassApplication.getInstance(),
                                        "loginToken", token);
                                SharedData.addInt(
                                        PengClassApplication.getInstance(),
                                        "mobileuserId", userId);
                                SharedData.addInt(
                                        PengClassApplication.getInstance(),
                                        "vipDay", vipDay);
                                Logger.i(TAG, "meFragment is null " + (meFragment == null));
                                //当前tab 是 我的 同步用户信息 两个用途，一个是当前点击`我的`模块， 另外一个是用户处于登录状态下，每次刷新页面的时候，会调取同步用户信息
                                if (meFragment != null) {
                                    meFragment.setData();
                                }
                                // Returning here skips the clearing below, which runs for every
                                // other outcome, including a null response.
                                return;
                            }

                        }
                        //请求异常，清除用户相关数据包括：登录状态等
                        UserUtils.getInstance().clearUserInfo(PengClassApplication.getInstance());
                    }

                    @Override
                    public void onResponseFailed(Call call, Exception e) {
                        //请求异常，清除用户相关数据包括：登录状态等
                        UserUtils.getInstance().clearUserInfo(PengClassApplication.getInstance());

                    }
                }, loginByTokenUrl, paramsMap);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menubarRight) {
            //获取输入搜索框的关键字
            String keyWorkStr = menubarCenterEditText.getText().toString().trim();

            // An empty keyword only shows a hint toast; the box is cleared only once a search is
            // actually launched.
            if (ValidateUtils.isNullStr(keyWorkStr)) {
                DialogUtils.getInstance().showToast(MainActivity.this, getString(R.string.home_keyword));
                return;
            }

            //清除搜索框关键字
            menubarCenterEditText.setText("");

            //跳转到搜索界面
            Intent it = new Intent();
            it.putExtra("keyword", keyWorkStr);
            it.putExtra("currentView", SearchOrCollectActivity.WHAT_SEARCH);
            it.setClass(MainActivity.this, SearchOrCollectActivity.class);
            startActivity(it);
        }
    }

    /**
     * 点击输入框以外的位置时隐藏软键盘
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN the keyboard is hidden when an EditText has focus and the touch
        // falls outside it; the event is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused view's rectangle in the window. Example: an
     * EditText at (20, 100) sized 300×50 spans x 20–320 and y 100–150, so a touch at (50, 120) is
     * inside and returns false, and one at (50, 200) returns true. The bounds are strict, so a
     * touch exactly on an edge counts as outside. A null or non-EditText view returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 两次点击返回键退出
     */
    @Override
    public void onBackPressed() {
        if (!isExit) {
            // Drops any pending reset so the new two-second window is measured from this press.
            handler.removeMessages(HANDLER_TIME);
            isExit = true;
            DialogUtils.getInstance().showToast(
                    MainActivity.this,
                    getResources().getString(R.string.againClickExit));
            handler.sendEmptyMessageDelayed(HANDLER_TIME, 2000);
        } else if (isExit) {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == DownLoadApk.REQUEST_INSTALL_SETTING) {
            // Runs whenever the install-settings screen returns, whatever its result code, and
            // tries the install again through the shared downLoadApk.
            UpdateVersion.downLoadApk.defaultInstall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only on Android 8.0 and later does this code open the unknown-sources settings screen;
        // on older versions it is not acted on here.
        if (requestCode == DownLoadApk.REQUEST_INSTALL_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0+系统的未知来源权限单独处理
            UpdateVersion.downLoadApk.startInstallPermissionSettingActivity();
        }
        // MeFragment asks for the camera through this Activity, so its answer is handed on; the
        // storage request at start shares code 2 and stays here.
        if (requestCode == 2 && meFragment != null && permissions.length > 0
                && Manifest.permission.CAMERA.equals(permissions[0])) {
            meFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
