/*
 * Keeps the running Application in a static field so code without a Context can reach it, and
 * registers the NetworkChange receiver for connectivity broadcasts once, when the process starts.
 */
package com.edu.pengclass;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.edu.pengclass.utils.receiver.NetworkChange;

/**
 * 应用入口：保存实例，并注册网络变化广播（集团用户判断与视频 CDN 域名由它获取）
 */
public class PengClassApplication extends Application {
    private static PengClassApplication instance;

    public static PengClassApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the receiver is registered, so getInstance() already works inside any
        // receiver callback; before onCreate runs it returns null.
        instance = this;
        registerReceiver(NetworkChange.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
