/*
 * Runs the in-app update flow. downLoadDialog shows the version prompt. Accepting it calls
 * downLoad, which shows a fixed progress dialog and streams the APK to disk with OkHttp on a
 * background thread. All UI changes are posted through a main-looper Handler. When the download
 * ends, installApk opens the installer through FileProvider. On Android 8.0 and later it first
 * asks for install permission. The host activity must route REQUEST_INSTALL_PERMISSION and
 * REQUEST_INSTALL_SETTING back to defaultInstall and startInstallPermissionSettingActivity.
 */
package com.edu.pengclass.update;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.utils.DialogUtils;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.ValidateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 新版本下载：提示对话框 -> 下载进度对话框 -> 通过FileProvider安装
 */
public class DownLoadApk {
    private static final String TAG = "DownLoadApk";
    /**
     * Must equal the authority of the FileProvider declared in the manifest, or getUriForFile
     * throws IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.edu.pengclass.fileprovider";
    /**
     * 8.0+申请未知来源安装权限的请求码（MainActivity.onRequestPermissionsResult）
     */
    public static final int REQUEST_INSTALL_PERMISSION = 10010;
    /**
     * 打开未知来源设置页的请求码（MainActivity.onActivityResult）
     */
    public static final int REQUEST_INSTALL_SETTING = 136;

    private String url;
    private String path;
    private Activity activity;
    private String info;
    private String version;
    /**
     * When false, or when path is empty, the APK goes to the app's private files directory instead
     * of path.
     */
    private boolean isState;//sd卡是否可用

    /**
     * Set when downloading starts and cleared on the main thread on success or failure; callers
     * can read it to avoid starting a second download.
     */
    private boolean isDownLoad = false;//是否正在下载
    private Dialog hintDialog;
    private Dialog progressDialog;
    private CircularProgressBarView progressBar;
    private File apkFile;
    /**
     * Bound to the main looper, so posted runnables may touch dialogs and views from the OkHttp
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * version is used both in the prompt and in the saved file name.
     */
    public DownLoadApk(String url, String path, Activity activity, String info, String version, boolean isState) {
        this.url = url;
        this.path = path;
        this.activity = activity;
        this.info = info;
        this.version = version;
        this.isState = isState;
    }

    public boolean isDownLoad() {
        return isDownLoad;
    }

    /**
     * 更新提示对话框
     *
     * @param force 强制更新：不显示“以后再说”，不可取消
     */
    public void downLoadDialog(boolean force) {
        // Showing a dialog on a finishing activity would fail, so the prompt is skipped.
        if (ValidateUtils.isNullStr(activity) || activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_updata_hint, null);
        TextView titleTxt = (TextView) view.findViewById(R.id.dialog_updata_hint_title_txt);
        TextView versionTxt = (TextView) view.findViewById(R.id.dialog_updata_hint_version_txt);
        TextView contentTxt = (TextView) view.findViewById(R.id.dialog_updata_hint_content_txt);
        Button laterBtn = (Button) view.findViewById(R.id.dialog_updata_hint_later_btn);
        Button promptlyBtn = (Button) view.findViewById(R.id.dialog_updata_hint_promptly_btn);

        titleTxt.setText(activity.getString(R.string.find_new_version));
        versionTxt.setText("V" + version);
        contentTxt.setText(activity.getString(R.string.update_content) + "\n" + (info == null ? "" : info));

        hintDialog = new Dialog(activity, R.style.DialogTheme);
        hintDialog.setContentView(view);
        // With force true, back and outside touches cannot dismiss the prompt and the "later"
        // button is hidden, so the only way out is to update.
        hintDialog.setCancelable(!force);
        hintDialog.setCanceledOnTouchOutside(!force);
        if (force) {
            laterBtn.setVisibility(View.GONE);
        }
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
            }
        });
        promptlyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is closed before downLoad opens the progress dialog, so the two never
                // stack.
                hintDialog.dismiss();
                downLoad();
            }
        });
        hintDialog.show();
    }

    /**
     * 显示进度对话框并下载apk
     */
    private void downLoad() {
        // Set before the request starts, so isDownLoad() already reports true while the dialog
        // opens.
        isDownLoad = true;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_updata_progress, null);
        progressBar = (CircularProgressBarView) view.findViewById(R.id.idCircularProBar);
        TextView titleTxt = (TextView) view.findViewById(R.id.dialog_updata_progress_title_txt);
        titleTxt.setText(activity.getString(R.string.be_updating));
        progressDialog = new Dialog(activity, R.style.DialogTheme);
        progressDialog.setContentView(view);
        // The progress dialog cannot be cancelled. Only downLoadFail or a finished download closes
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // sd卡可用时存到更新目录，否则存到应用私有目录
        File dir = isState && !ValidateUtils.isNullStr(path) ? new File(path) : activity.getFilesDir();
        // Creates any missing directories; an existing directory is left as it is.
        dir.mkdirs();
        // Example: version "2.1.0" saves to pengclass_2.1.0.apk, overwriting any earlier file of
        // that name.
        apkFile = new File(dir, "pengclass_" + version + ".apk");

        Request request = new Request.Builder().url(url).build();
        // enqueue runs the call off the main thread, so both callbacks below must post any UI
        // work.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downLoadFail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is raised as an IOException so the catch below handles it
                    // like a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("http " + response.code());
                    }
                    // contentLength is -1 when the server sends no length; progress updates are
                    // then skipped until the final 100.
                    long total = response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(apkFile);
                    try {
                        byte[] buf = new byte[8192];
                        long sum = 0;
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // Multiplying as long before dividing avoids int overflow on large
                                // files. Example: 3,000,000 of 12,000,000 bytes gives 25.
                                setProgress((int) (sum * 100 / total));
                            }
                        }
                    } finally {
                        // The file stream is closed even when a read fails, before the outer catch
                        // reports the error.
                        out.close();
                    }
                    // Ensures the bar reaches 100 when the length was unknown or rounding stopped
                    // short.
                    setProgress(100);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared on the main thread, the same thread that reads it through
                            // the dialog flow.
                            isDownLoad = false;
                            progressDialog.dismiss();
                            installApk();
                        }
                    });
                } catch (IOException e) {
                    downLoadFail(e);
                } finally {
                    // Always releases the connection, whether the copy succeeded or threw.
                    response.close();
                }
            }
        });
    }

    /**
     * Called from the download thread; the bar is only touched on the main thread.
     */
    private void setProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Called from either callback, off the main thread; the UI part is posted to the handler.
     */
    private void downLoadFail(final Exception e) {
        Logger.i(TAG, "downLoad fail: " + e);
        handler.post(new Runnable() {
            @Override
            public void run() {
                isDownLoad = false;
                progressDialog.dismiss();
                DialogUtils.getInstance().showToast(activity, activity.getString(R.string.requestError));
            }
        });
    }

    /**
     * 8.0+需先有未知来源安装权限，没有则申请（结果回到activity的onRequestPermissionsResult）
     */
    private void installApk() {
        // canRequestPackageInstalls exists only from Android 8.0 (O), so the version check must
        // come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !activity.getPackageManager().canRequestPackageInstalls()) {
            // The result goes to the activity. It is expected to call defaultInstall or
            // startInstallPermissionSettingActivity, using REQUEST_INSTALL_PERMISSION to tell this
            // request apart.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_INSTALL_PERMISSION);
            return;
        }
        defaultInstall();
    }

    /**
     * 打开系统安装界面安装下载的apk
     */
    public void defaultInstall() {
        // Returns quietly when nothing has been downloaded in this instance, for example when the
        // activity calls it after a failure.
        if (apkFile == null || !apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Lets the installer read the content URI, and NEW_TASK starts it in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 打开本应用的未知来源安装设置页，返回后由onActivityResult(136)安装
     */
    public void startInstallPermissionSettingActivity() {
        // The package URI opens the unknown-sources setting for this app alone, not the global
        // list.
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        activity.startActivityForResult(intent, REQUEST_INSTALL_SETTING);
    }
}
