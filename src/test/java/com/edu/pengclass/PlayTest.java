package com.edu.pengclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.edu.pengclass.bean.VideoBean;
import com.edu.pengclass.fragment.DetailDirectoryFragment;
import com.edu.pengclass.ui.BuyActivity;
import com.edu.pengclass.ui.DetailActivity;
import com.edu.pengclass.utils.SharedData;
import com.edu.pengclass.view.SeekBarControllView;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.vov.vitamio.MediaPlayer;
import stub.CourseServer;

/** Job 14: playing a course's episodes, with the login, VIP and unknown-episode rules and the player's reports. */
public class PlayTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<DetailActivity> controller;
    private DetailActivity a;
    private SeekBarControllView bar;

    @Before
    public void player() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void playEpisodeWithControlsThenNextEpisodeAndReportProgress() throws Exception {
        loggedInWithVip();
        open("1001");
        play();
        assertEquals("第1集 打招呼", text(R.id.controllCourseName));
        // the IP-address m3u8 was fetched and stored with absolute segment addresses
        File[] lists = app.getCacheDir().listFiles((d, n) -> n.endsWith(".m3u8"));
        assertTrue(new String(Files.readAllBytes(lists[0].toPath()), "UTF-8").contains(root + "/video/1001/10011_0.ts"));
        MediaPlayer mp = bar.mMediaPlayer;

        idleFor(3000);
        a.findViewById(R.id.controllPlayScreen).performClick();
        assertFalse(mp.isPlaying());
        assertEquals("10011", SharedData.readString(app, "videoHistory_1001"));
        assertTrue(SharedData.readInt(app, "videoHistory_1001_10011") >= 2);
        a.findViewById(R.id.controllPlayScreen).performClick();
        assertTrue(mp.isPlaying());

        SeekBar seek = a.findViewById(R.id.playBar);
        seek.setProgress(40000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle();
        assertTrue(mp.getCurrentPosition() >= 40000);

        a.findViewById(R.id.controllCycleScreen).performClick();
        assertTrue(mp.isLooping());
        assertEquals("已开启循环播放", text(R.id.noticeTxt));
        a.findViewById(R.id.controllCycleScreen).performClick();
        assertFalse(mp.isLooping());

        a.findViewById(R.id.controllExpandScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        rotate("+land");
        assertEquals(View.GONE, a.findViewById(R.id.detailTop).getVisibility());
        a.findViewById(R.id.controllReturn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        rotate("+port");
        assertEquals(View.VISIBLE, a.findViewById(R.id.detailTop).getVisibility());

        // the episode ends: its completion is reported and the next episode plays
        idleFor(21000);
        until(() -> "第2集 自我介绍".equals(text(R.id.controllCourseName))
                && bar.mMediaPlayer != null && bar.mMediaPlayer.isPlaying());
        assertTrue(post("/course/detail", "courseId", "1001", "userId", "1")
                .contains("\"id\":10011,\"name\":\"第1集 打招呼\",\"free\":0,\"studyStatus\":1"));
    }

    /**
     * A key other than back while the episode loads does not stop it; moving on to the next episode stores and
     * reports the seconds watched of the one being left.
     */
    @Test
    public void nextEpisodeStoresSecondsOfTheLeftOne() throws Exception {
        loggedInWithVip();
        open("1001");
        a.findViewById(R.id.detailPlayImg).performClick();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        surfaceCreated();
        until(() -> bar.mMediaPlayer != null && bar.mMediaPlayer.isPlaying());
        idleFor(5000);
        a.findViewById(R.id.controllNextScreen).performClick();
        until(() -> "第2集 自我介绍".equals(text(R.id.controllCourseName)));
        assertTrue(SharedData.readInt(app, "videoHistory_1001_10011") >= 4);
        waitFor(() -> watchedSeconds("1001", 10011) >= 4);
    }

    /** Two episodes asked for one after the other: the reply for the first plays the first (the second needs VIP). */
    @Test
    public void eachAuthorisationReplyPlaysItsOwnEpisode() throws Exception {
        loggedIn();
        open("1001");
        directory().itemClick(0, true);
        directory().itemClick(1, true);
        replies(); // the first is authorised and its play list fetched; the second is refused
        idleFor(600);
        assertEquals("第1集 打招呼", text(R.id.controllCourseName));
    }

    /** Leaving the page right after picking an episode, before or after its reply, builds no player afterwards. */
    @Test
    public void leavingRightAfterPickingAnEpisodeStartsNoPlayer() throws Exception {
        loggedInWithVip();
        open("1001");
        play();
        ((ListView) a.findViewById(R.id.fragment_listview)).performItemClick(null, 1, 1);
        idleFor(200);
        replies(); // authorised and its play list fetched: the switch waits its 500 ms
        MediaPlayer before = bar.mMediaPlayer;
        controller.pause().stop().destroy();
        idleFor(2000);
        assertSame(before, bar.mMediaPlayer);

        open("1001");
        play();
        synchronized (server) { // the server answers once the page is gone
            ((ListView) a.findViewById(R.id.fragment_listview)).performItemClick(null, 1, 1);
            idleFor(200);
            before = bar.mMediaPlayer;
            controller.pause().stop().destroy();
        }
        replies();
        idleFor(2000);
        assertSame(before, bar.mMediaPlayer);
    }

    /** A paid episode for a logged-in user without VIP: the VIP dialog, whose button opens BuyActivity; nothing plays. */
    @Test
    public void paidEpisodeWithoutVipAsksToBuy() throws Exception {
        loggedIn();
        open("1001");
        ((ListView) a.findViewById(R.id.fragment_listview)).performItemClick(null, 1, 1);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.dialog_status_content)).getText().toString().contains("开通VIP后观看"));
        d.findViewById(R.id.dialog_status_login).performClick();
        assertEquals(BuyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(bar.mMediaPlayer);
    }

    /** An episode the server no longer has: its message is shown and nothing plays. */
    @Test
    public void unknownEpisodeShowsServerMessage() throws Exception {
        loggedIn();
        open("1001");
        ListView episodes = a.findViewById(R.id.fragment_listview);
        // the server dropped the episode after the list was loaded
        Field id = VideoBean.class.getDeclaredField("id");
        id.setAccessible(true);
        id.setInt(episodes.getAdapter().getItem(0), 99999);
        episodes.performItemClick(null, 0, 0);
        until(() -> "视频地址获取失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(bar.mMediaPlayer);

        // the server can't be reached: the failure is said
        System.setProperty("pengclass.server", "http://127.0.0.1:1");
        a.findViewById(R.id.detailPlayImg).performClick();
        until(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(bar.mMediaPlayer);
    }

    /**
     * Stalls (buffering that has not ended 1.5 s later) are counted and reported, less one, when the page is left;
     * a player error reports code 1005.
     */
    @Test
    public void stallsAndErrorsAreReported() throws Exception {
        int[] sources = {0};
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 10);
            if (sources[0]++ == 0) {
                info.scheduleInfoAtOffset(5000, android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                info.scheduleInfoAtOffset(7000, android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                info.scheduleInfoAtOffset(10000, android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            } else {
                info.scheduleErrorAtOffset(5000, 1, 0);
            }
            return info;
        });
        open("1001");
        play();
        idleFor(12000);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        // a positive count: Robolectric's player may deliver a scheduled info event twice
        assertTrue(events("caton_id").matches(
                "(?s).*_courseId_1001_videoName_第1集 打招呼_videoId_10011_version_1\\.0\\.0_catonCount_[1-9]\\d*次.*"));

        loggedInWithVip();
        open("2001");
        play();
        idleFor(6000);
        assertEquals("视频停止播放,错误1005", ShadowToast.getTextOfLatestToast());
        assertTrue(events("playError_id").contains("_courseId_2001_videoName_第1集 横与竖_videoId_20011_code_1005_version_1.0.0"));
        // an error is no finished episode: playback stays on it and nothing is reported watched to its end
        idleFor(1000);
        settle();
        assertEquals("第1集 横与竖", text(R.id.controllCourseName));
        assertFalse(post("/course/detail", "courseId", "2001", "userId", "1").contains("\"studyStatus\":1"));
    }

    /** The seed user, logged in, with a month card the payment provider has confirmed. */
    private void loggedInWithVip() throws Exception {
        loggedIn();
        server.payNotify(JsonParser.parseString(post("/vip/createOrder", "userId", "1", "vipType", "1"))
                .getAsJsonObject().get("msg").getAsString());
    }

    private DetailDirectoryFragment directory() {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DetailDirectoryFragment) {
                return (DetailDirectoryFragment) f;
            }
        }
        return null;
    }

    /** The seconds the stub server holds as watched by the seed user (id 1) for an episode, or -1. */
    private long watchedSeconds(String courseId, int videoId) {
        try {
            Field watches = CourseServer.class.getDeclaredField("watches");
            watches.setAccessible(true);
            Object watch;
            synchronized (server) {
                watch = ((Map<?, ?>) watches.get(server)).get("1#" + courseId + "#" + videoId);
            }
            if (watch == null) {
                return -1;
            }
            Field seconds = watch.getClass().getDeclaredField("seconds");
            seconds.setAccessible(true);
            return seconds.getLong(watch);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private String events(String id) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith("onEvent " + id)) {
                sb.append(item.msg).append('\n');
            }
        }
        return sb.toString();
    }

    private void open(String courseId) {
        controller = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("courseId", courseId)).setup();
        a = controller.get();
        bar = a.findViewById(R.id.playControll);
        waitFor(() -> a.findViewById(R.id.fragment_listview) != null
                && ((ListView) a.findViewById(R.id.fragment_listview)).getAdapter() != null);
    }

    /** Taps the play button; the first episode plays once its surface exists. */
    private void play() {
        a.findViewById(R.id.detailPlayImg).performClick();
        surfaceCreated();
        until(() -> bar.mMediaPlayer != null && bar.mMediaPlayer.isPlaying());
    }

    /** Android creates the player's surface once it is laid out; Robolectric leaves that to the test. */
    private void surfaceCreated() {
        SurfaceView surface = a.findViewById(R.id.detailSurfaceView);
        until(() -> !shadowOf(surface).getFakeSurfaceHolder().getCallbacks().isEmpty());
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
    }

    private void rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Like waitFor, but also lets the main looper's clock run, for the app's delayed messages. */
    private void until(BooleanSupplier condition) {
        waitFor(() -> {
            idleFor(100);
            return condition.getAsBoolean();
        });
    }
}
