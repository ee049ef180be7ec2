/*
 * Checks and requests runtime storage or camera permissions, and localizes an m3u8 playlist.
 * formatUrl fetches the playlist asynchronously with a shared OkHttpClient. It rewrites each
 * non-blank, non-comment line as an absolute URL resolved against the playlist's own address, then
 * writes the result to the app cache directory. Success and the failure paths shown report through
 * the listener set by setDownloadCompleteListener, always posted to a main-looper handler, so the
 * listener runs on the UI thread. The listener field is read only when the posted runnable runs,
 * so a listener set after formatUrl still gets the result.
 */
package com.edu.pengclass.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.edu.pengclass.PengClassApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 权限检查，以及IP地址播放链接（m3u8）的本地化：下载播放列表，把其中的分片地址补全为绝对地址后写入本地文件
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    /**
     * Static, so every FileUtils instance sends its downloads through the same client.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * m3u8下载结果回调（主线程）
     */
    public interface DownloadCompleteListener {
        void onM3u8Complete(File file, String playUrl);

        void onfail(Exception e);
    }

    private DownloadCompleteListener downloadCompleteListener;
    /**
     * Bound to the main looper because OkHttp invokes its callbacks on its own worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 检查存储读写权限，已授权返回true；否则以code申请（结果回到activity的onRequestPermissionsResult）并返回false
     */
    public static boolean checkWritePermissions(Activity activity, int code) {
        return checkPermissions(activity, code, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 检查相机权限，已授权返回true；否则以code申请并返回false
     */
    public static boolean checkCameraPermissions(Activity activity, int code) {
        return checkPermissions(activity, code, Manifest.permission.CAMERA);
    }

    /**
     * Requests the whole group as soon as one ungranted permission is found, so a single result
     * callback covers all of them. A null activity returns false without requesting anything.
     */
    private static boolean checkPermissions(Activity activity, int code, String... permissions) {
        if (activity == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, code);
                return false;
            }
        }
        return true;
    }

    public void setDownloadCompleteListener(DownloadCompleteListener downloadCompleteListener) {
        this.downloadCompleteListener = downloadCompleteListener;
    }

    /**
     * 下载m3u8播放列表，分片地址补全为绝对地址后写入本地文件，完成后回调onM3u8Complete，失败回调onfail
     *
     * @param url 播放地址（IP地址）
     */
    public void formatUrl(final String url) {
        // HttpUrl.parse returns null for text that is not a well-formed http or https URL; that
        // case is reported through the same listener path instead of throwing.
        final HttpUrl baseUrl = HttpUrl.parse(url);
        if (baseUrl == null) {
            fail(new IOException("invalid url: " + url));
            return;
        }
        Request request = new Request.Builder().url(baseUrl).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("http " + response.code());
                    }
                    StringBuilder builder = new StringBuilder();
                    // Splits on both LF and CRLF; every line is written back with a plain LF, so
                    // the saved file's line endings are normalized.
                    for (String line : response.body().string().split("\r?\n")) {
                        String trim = line.trim();
                        // 非注释行为分片地址，补全为绝对地址
                        if (trim.length() > 0 && !trim.startsWith("#")) {
                            // A relative line such as seg1.ts in a playlist at .../live/a.m3u8
                            // becomes .../live/seg1.ts; lines that are already absolute come back
                            // unchanged, and a null result keeps the line as it was.
                            HttpUrl segment = baseUrl.resolve(trim);
                            if (segment != null) {
                                trim = segment.toString();
                            }
                        }
                        builder.append(trim).append("\n");
                    }
                    File dir = PengClassApplication.getInstance().getCacheDir();
                    // The name comes from the requested URL's hash, so fetching the same URL again
                    // overwrites the same cache file.
                    final File file = new File(dir, "video_" + Integer.toHexString(url.hashCode()) + ".m3u8");
                    FileOutputStream out = new FileOutputStream(file);
                    // The close in finally releases the file handle even if the write throws.
                    try {
                        out.write(builder.toString().getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                    Logger.d(TAG, "m3u8 saved: " + file.getAbsolutePath());
                    // Posted only after the file has been fully written and closed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadCompleteListener != null) {
                                downloadCompleteListener.onM3u8Complete(file, url);
                            }
                        }
                    });
                } catch (IOException e) {
                    fail(e);
                } finally {
                    // Runs on success and on error alike, so the response body is always released.
                    response.close();
                }
            }
        });
    }

    /**
     * Called both before any request (bad URL) and from OkHttp's worker thread; posting keeps
     * onfail on the main thread in both cases.
     */
    private void fail(final Exception e) {
        Logger.d(TAG, "formatUrl fail: " + e);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadCompleteListener != null) {
                    downloadCompleteListener.onfail(e);
                }
            }
        });
    }
}
