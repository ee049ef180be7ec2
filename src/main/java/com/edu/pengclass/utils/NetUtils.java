/*
 * Singleton with a connectivity check and a test of whether a URL's host is written as a dotted
 * IPv4 literal.
 */
package com.edu.pengclass.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class NetUtils {
    private static NetUtils netUtils;

    public static synchronized NetUtils getInstance() {
        if (netUtils == null) {
            netUtils = new NetUtils();
        }
        return netUtils;
    }

    /** 当前是否有可用网络 */
    public boolean checkNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 地址的主机是否为 IP，如 http://10.0.0.1:8080/a.m3u8 */
    public boolean isIpUrl(String url) {
        // A shape-only check: a letters-only scheme, four groups of one to three digits, then an
        // optional port, path or query.
        return url != null && url.matches("^[A-Za-z]+://\\d{1,3}(\\.\\d{1,3}){3}([:/?].*)?$");
    }
}
