/*
 * Singleton that times video watching on the main thread and accumulates the seconds in
 * SharedData. Callers set the context, course id and video id, then call setSubmitKey to start a
 * record for that pair. myScheduledThread starts the one-second counter and removeHandler stops
 * it. recordVideoHistory adds the counted seconds to the stored total and zeroes the counter.
 * setSubmitKey first flushes unsaved seconds under the previous key, so time counted for the video
 * being left is kept.
 */
package com.edu.pengclass.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 观看记录：播放时每秒累计观看时长，暂停/切换/退出时把该课程该视频的累计时长
 * 和课程最后观看的视频存入SharedData。
 * 键：videoHistory_课程id_视频id（累计秒数，int），videoHistory_课程id（最后观看的视频id）。
 */
public class MyRecordVideoConfigManager {
    private static MyRecordVideoConfigManager instance;

    private Context context;
    private String courseId;
    private String videoId;
    /**
     * 本次记录的键，setSubmitKey时按当前课程和视频生成
     */
    private String submitKey;
    /**
     * 本次记录已累计的观看秒数
     */
    private int watchSeconds = 0;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 每秒累计一次观看时长
     */
    private final Runnable countRunnable = new Runnable() {
        @Override
        public void run() {
            watchSeconds++;
            // Re-posts itself each second until removed; myScheduledThread removes any pending
            // copy before posting, so only one counter is queued.
            handler.postDelayed(this, 1000);
        }
    };

    public static synchronized MyRecordVideoConfigManager getInstance() {
        if (instance == null) {
            instance = new MyRecordVideoConfigManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        // Holds the application context, so the singleton never retains an Activity.
        this.context = context.getApplicationContext();
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * 开始一次新的记录：存下上一个视频未存的时长，再按当前课程和视频生成键，累计时长清零
     */
    public void setSubmitKey() {
        if (context != null && !ValidateUtils.isNullStr(submitKey) && watchSeconds > 0) {
            // 切换视频：离开的视频已累计的时长先存入它自己的键
            SharedData.addInt(context, submitKey, SharedData.readInt(context, submitKey) + watchSeconds);
        }
        // Built from whatever courseId and videoId are set at this moment, so both setters must
        // run before this call.
        submitKey = "videoHistory_" + courseId + "_" + videoId;
        watchSeconds = 0;
    }

    /**
     * delay毫秒后开始每秒累计观看时长
     */
    public void myScheduledThread(long delay) {
        handler.removeCallbacks(countRunnable);
        // Removing first keeps a single counter alive. The first increment lands delay + 1000 ms
        // after the call; for example, delay 0 counts its first second after one second.
        handler.postDelayed(countRunnable, delay + 1000);
    }

    /**
     * 停止累计
     */
    public void removeHandler() {
        handler.removeCallbacks(countRunnable);
    }

    /**
     * 把本次累计的时长加到该课程该视频的观看记录中，并记下课程最后观看的视频
     */
    public void recordVideoHistory() {
        if (context == null || ValidateUtils.isNullStr(submitKey)) {
            return;
        }
        // Adds to the stored value rather than overwriting it: a stored 30 plus 12 counted gives
        // 42. Resetting watchSeconds afterwards stops a second call from adding the same seconds
        // twice.
        int total = SharedData.readInt(context, submitKey) + watchSeconds;
        SharedData.addInt(context, submitKey, total);
        SharedData.addString(context, "videoHistory_" + courseId, videoId);
        Logger.i("MyRecordVideoConfigManager", submitKey + "==" + total);
        watchSeconds = 0;
    }
}
