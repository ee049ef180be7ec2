/*
 * Static helpers that read the installed app's version code and name from the PackageManager and
 * start an APK download through one shared DownLoadApk. setDownloadDir and updateVersion share the
 * static path and isState fields, so setDownloadDir must run first for the download path to start
 * at the external storage root; otherwise path stays empty.
 */
package com.edu.pengclass.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.edu.pengclass.bean.VersionUpdateBean;

/**
 * 版本更新
 */

public class UpdateVersion {
    private static boolean isState;//判断sd卡状态
    /**
     * Starts empty and gains the external storage root as a prefix in setDownloadDir.
     */
    private static String path = "";
    public static DownLoadApk downLoadApk;

    /**
     * 获取当前软件版本号
     *
     * @param context
     * @return
     */
    public static int getCurrentVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        // Returned as 0 when the package lookup fails.
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 获取当前的版本名称
     *
     * @param context
     * @return version
     */
    public static String getCurrentVersionName(Context context) {
        //包管理器
        PackageManager manager = context.getPackageManager();
        // Stays null when the package lookup fails.
        String version = null;
        try {
            //包信息
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 更新版本 弹出dialog
     *
     * @param versionUpdateBean 新版本信息
     * @param activity
     * @param isForceUpgrade
     */
    public static void updateVersion(VersionUpdateBean versionUpdateBean, Activity activity, boolean isForceUpgrade) {
        String url = versionUpdateBean.getDownloadUrl();
        isState = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
        // Without a download URL nothing happens and no dialog is shown.
        if (url != null) {
            // While the previous download is still running the request is dropped, so at most one
            // download runs through this field at a time.
            if (downLoadApk != null && downLoadApk.isDownLoad())// 判断是否正在下载
                return;
            // Receives the storage state just read above, not the one from setDownloadDir.
            downLoadApk = new DownLoadApk(url, path, activity, versionUpdateBean.getInfo(), versionUpdateBean.getVersion(), isState);
            downLoadApk.downLoadDialog(isForceUpgrade);
        }
    }

    /**
     * 设置存放目录
     */
    public static void setDownloadDir() {
        isState = android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
        // When storage is not mounted, path is left unchanged.
        if (isState) {
            path = Environment.getExternalStorageDirectory().toString() + path;
        }

    }
}
