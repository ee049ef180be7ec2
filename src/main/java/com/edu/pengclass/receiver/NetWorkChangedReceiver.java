/*
 * Turns each connectivity broadcast into a network-type code that it posts to a caller-supplied
 * Handler, and then refreshes the contact details kept in SharedData. onReceive computes -1 for no
 * usable network, or else ConnectivityManager.TYPE_MOBILE or TYPE_WIFI, using per-type lookups
 * before API 21 and a scan of all networks from API 21 on. The code goes out as a Message whose
 * obj is the boxed type and whose what is the value given to the constructor, so one Handler can
 * tell this receiver's messages apart.
 */
package com.edu.pengclass.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.edu.pengclass.PengClassApplication;
import com.edu.pengclass.bean.ContactUsBean;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.SharedData;
import com.edu.pengclass.utils.ValidateUtils;

import okhttp3.Call;

/**
 * 网络变化的广播
 */
public class NetWorkChangedReceiver extends BroadcastReceiver {
    /**
     * Both are set by the constructor; handler must be non-null, because every broadcast sends a
     * message to it.
     */
    private Handler handler = null;
    private int what = 0;

    public NetWorkChangedReceiver(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        ConnectivityManager mConnectivityManager;
        int type = -1;
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Before API 21, mobile wins when both networks are connected; if a network is available
        // but none is connected, type stays -1 because neither inner branch matches.
        if (Build.VERSION.SDK_INT < 21) {
            NetworkInfo mobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A device without a mobile radio has no mobile network info.
            boolean mobileConnected = mobileNetworkInfo != null && mobileNetworkInfo.isConnected();
            if (!mobileConnected && !wifiNetworkInfo.isConnected() && (mobileNetworkInfo == null || !mobileNetworkInfo.isAvailable())
                    && !wifiNetworkInfo.isAvailable()) {
                type = -1;
                Logger.i("通知", "网络不可以用");
            } else {
                if (mobileConnected) {
                    type = ConnectivityManager.TYPE_MOBILE;
                    Logger.i("通知", "仅移动网络可用");
                } else if (wifiNetworkInfo.isConnected()) {
                    type = ConnectivityManager.TYPE_WIFI;
                    Logger.i("通知", "Wifi网络可用");
                }
            }
        } else {
            // Each matching network overwrites type, so with several networks the order of
            // getAllNetworks decides the result; with no networks type stays -1.
            Network[] netWorkStates = mConnectivityManager.getAllNetworks();
            type = -1;
            for (int i = 0; i < netWorkStates.length; i++) {
                NetworkInfo netWorkInfo = mConnectivityManager.getNetworkInfo(netWorkStates[i]);
                if (netWorkInfo != null)
                    switch (netWorkInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            if (netWorkInfo.isConnected() && netWorkInfo.isAvailable()) {
                                type = ConnectivityManager.TYPE_MOBILE;
                                Logger.i("通知", "仅移动网络可用");
                            }
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            if (netWorkInfo.isConnected() && netWorkInfo.isAvailable()) {
                                type = ConnectivityManager.TYPE_WIFI;
                            }
                            break;
                        // Other network types never yield a connected code.
                        default:
                            if (!netWorkInfo.isConnected() && !netWorkInfo.isAvailable()) {
                                type = -1;
                                Logger.i("通知", "网络不可以用");
                            }
                            break;
                    }
            }
        }
        // A message is sent on every broadcast, even when the type is unchanged, so the Handler
        // sees repeats; obj holds an Integer after autoboxing.
        Message msg = new Message();
        msg.obj = type;
        msg.what = what;
        handler.sendMessage(msg);
        // The contact request runs on every broadcast, whatever the network state.
        requestAboutUs();

    }

    /**
     * 获取关于我们信息
     */
    private void requestAboutUs() {
        // Fills the host into the contactUs template; the GET result is written only when both the
        // envelope and its result are present.
        String url = String.format(PortConstant.contactUs, "http://api.example");
        NetRequest.okHttp3Get(new ResponseCallback<RequestEntity<ContactUsBean>>() {
            @Override
            public void onResponseSuccess(String json, RequestEntity<ContactUsBean> entity) {

                if (ValidateUtils.isNullStr(entity)) {
                    return;
                }
                ContactUsBean contactUsBean = entity.getResult();
                if (ValidateUtils.isNullStr(contactUsBean)) {
                    return;
                }
                // The application context is used, so these writes do not depend on the broadcast
                // context passed to onReceive.
                SharedData.addString(PengClassApplication.getInstance(), "contactQQ", contactUsBean.getQQ());
                SharedData.addString(PengClassApplication.getInstance(), "contactAddress", contactUsBean.getAddress());
                SharedData.addString(PengClassApplication.getInstance(), "contactHotLine", contactUsBean.getHotline());
            }

            // Failures are ignored, which leaves any previously stored contact values in place.
            @Override
            public void onResponseFailed(Call call, Exception e) {
            }
        }, url);
    }
}
