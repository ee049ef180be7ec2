/*
 * Reacts to connectivity broadcasts by reducing each one to a state (none 0, mobile 1, wifi 2). It
 * passes that state to every registered listener together with the previous state. After the
 * listeners run, a connected state triggers a POST to PortConstant.isGroupUser. Its answer sets
 * CommonParametersConstant.netWork and then chains a GET that sets CommonParametersConstant.host.
 * getInstance hands out one shared object whose listener list and oldState persist across
 * broadcasts.
 */
package com.edu.pengclass.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.edu.pengclass.bean.GroupUserBean;
import com.edu.pengclass.bean.LevelMarketBean;
import com.edu.pengclass.config.CommonParametersConstant;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.Response.GroupUserEntity;
import com.edu.pengclass.utils.Response.LevelMarketEntity;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class NetworkChange extends BroadcastReceiver {
    private final String TAG = NetworkChange.class.getSimpleName();
    //定义一个集合，存放具体被观察
    public List<OnNetWorkChange> onNetWorkChange;
    /**
     * Created by the first getInstance call, without any locking.
     */
    private static NetworkChange networkChange = null;

    public final int wifi = 2;
    public final int mobile = 1;
    public final int none = 0;
    /**
     * Starts at none (0), so the first broadcast reports pre as 0 even if the device was already
     * online.
     */
    public int oldState = 0;

    public NetworkChange() {
        onNetWorkChange = new ArrayList<OnNetWorkChange>();
    }

    //单例
    public static NetworkChange getInstance() {
        if (networkChange == null) {
            networkChange = new NetworkChange();
        }
        return networkChange;
    }

    public void setOnNetWorkChange(OnNetWorkChange onNetWorkChange) {
        // contains compares with equals, so registering the same listener twice is ignored.
        if (this.onNetWorkChange.contains(onNetWorkChange)) {
            return;
        }
        this.onNetWorkChange.add(onNetWorkChange);
        Logger.i("网络状态", "添加一个回调。已设置：" + this.onNetWorkChange.size());
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void delOnNetWorkChange(OnNetWorkChange onNetWorkChange) {
        if (this.onNetWorkChange.contains(onNetWorkChange)) {
            this.onNetWorkChange.remove(onNetWorkChange);
            Logger.i("网络状态", "删除一个回调。还有：" + this.onNetWorkChange.size());
        }
    }

    /**
     * Listeners run before the requests start and receive the previous state, because oldState is
     * replaced only at the end of this method.
     */
    private void setChange(int state) {
        //遍历通知所有被观察者
        for (OnNetWorkChange change : onNetWorkChange) {
            change.onChange(wifi, mobile, none, oldState, state);
        }

        // Only a connected state queries the group-user flag. Going to none leaves netWork and
        // host as they were.
        if (state == wifi || state == mobile) {
            //有网络是请求接口判断是否为集团用户
            String url = PortConstant.isGroupUser;
            HashMap<String, String> parameter = new HashMap<>();
            NetRequest.okHttp3Post(new ResponseCallback<GroupUserEntity<GroupUserBean>>() {
                @Override
                public void onResponseSuccess(String response, GroupUserEntity<GroupUserBean> bean) {

                    if (!ValidateUtils.isNullStr(bean)) {
                        GroupUserBean groupUserBean = bean.getResult();
                        Logger.i(TAG, String.valueOf(groupUserBean));
                        // When the result is flagged, netWork keeps its earlier value, but the
                        // domain lookup below still runs with that value.
                        if (!ValidateUtils.isNullStr(groupUserBean)) {
                            if (groupUserBean.isGroupUser()) {
                                CommonParametersConstant.netWork = 1;
                            } else {
                                CommonParametersConstant.netWork = 0;
                            }
                        }

                        // Runs only after netWork is set, because the domain request puts netWork
                        // into its URL.
                        getLevelMarket();
                    }
                }

                // A failed group-user request is dropped, so netWork and host stay unchanged.
                @Override
                public void onResponseFailed(Call call, Exception e) {

                }
            }, url, parameter);
        }

        //保存当前状态值
        oldState = state;
    }

    //获取域名
    private void getLevelMarket() {
        String model = CommonParametersConstant.level_market_model;
        String network = CommonParametersConstant.netWork + "";
        String version = CommonParametersConstant.level_market_version;

        // PortConstant.levelMarket is filled in the order host, model, network, version. network
        // is netWork as text, for example "1" after a group-user answer.
        String url = String.format(PortConstant.levelMarket, "http://api.launcher.example", model, network, version);
        NetRequest.okHttp3Get(new ResponseCallback<LevelMarketEntity<LevelMarketBean>>() {
            @Override
            public void onResponseSuccess(String response, LevelMarketEntity<LevelMarketBean> entity) {
                if (!ValidateUtils.isNullStr(entity)) {
                    LevelMarketBean bean = entity.getData();
                    // If the data block is missing, or the business CDN is flagged by the check,
                    // host falls back to the fixed default host.
                    CommonParametersConstant.host = bean == null ? null : bean.getBusinessCDN();
                    if (ValidateUtils.isNullStr(CommonParametersConstant.host)) {
                        CommonParametersConstant.host = "data.video.example";
                    }
                    Logger.i(TAG, "CommonParametersConstant.host___" + CommonParametersConstant.host);
                }
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {

            }
        }, url);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        //注册广播后，当被观察的动作产生，就会调用该类中的onReceive方法去处理
        //代表动作的intent也会传到到该类中的onReceive方法中
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //Android版本<=4.4判断网络
        if (Build.VERSION.SDK_INT < 21) {
            NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (onNetWorkChange == null) {
                return;
            }
            // A device without a mobile radio has no mobile network info.
            boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
            if (!mobConnected && !wifiNetInfo.isConnected()) {
                Logger.i("通知", "网络不可以用");
                setChange(none);
            } else {
                if (mobConnected) {
                    Logger.i("通知", "仅移动网络可用");
                    setChange(mobile);
                } else if (wifiNetInfo.isConnected()) {
                    Logger.i("通知", "Wifi网络可用");
                    setChange(wifi);
                }
            }
        }
        //Android版本>=5.0判断网络
        else {
            // These local codes differ from the listener codes: 0 means mobile, 1 wifi and -1
            // none. They are mapped to mobile, wifi and none below.
            int state = -1;
            //api Level>=Build.VERSION_CODES.LOLLIPOP,获得手机的所有网络
            Network[] networks = manager.getAllNetworks();
            // Later networks override earlier ones. If wifi and then mobile are both connected,
            // state ends as 0 and mobile is reported, so the result depends on the order
            // getAllNetworks returns.
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo info = manager.getNetworkInfo(networks[i]);
                if (info != null) {
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            //手机网络-数据
                            if (info.isConnected() && info.isAvailable()) {
                                Logger.i("通知", "仅移动网络可用");
                                state = 0;
                            }
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            if (info.isConnected() && info.isAvailable()) {
                                state = 1;
                            }
                            break;
                        default:
                            // A network of any other type resets state to -1 only when it is
                            // neither connected nor available. A connected one leaves state as it
                            // was.
                            if (!info.isConnected() && !info.isAvailable()) {
                                Logger.i("通知", "网络不可以用");
                                state = -1;
                            }
                            break;
                    }
                }
            }
            // The listeners are told once per broadcast, after every network was looked at, and
            // also when there is no network at all.
            if (state == 0) {
                setChange(mobile);
            } else if (state == 1) {
                setChange(wifi);
            } else if (state == -1) {
                setChange(none);
            }
        }
    }

    //定义一个接口，监听网络状态改变
    public interface OnNetWorkChange {
        /**
         * @param wifi    连接到WIFI
         * @param wfGPRS  连接到移动网络
         * @param disCONN 断开连接
         * @param pre     上一个状态
         * @param current 当前状态
         */
        public void onChange(int wifi, int wfGPRS, int disCONN, int pre, int current);
    }
}
