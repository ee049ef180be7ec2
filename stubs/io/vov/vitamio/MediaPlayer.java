// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (a video renderer, not served by any registry): a thin
// wrapper that hands every call on to android.media.MediaPlayer (simulated by Robolectric's host), with
// Vitamio's long positions and durations and its listener interfaces that receive this wrapper.
package io.vov.vitamio;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Vitamio 播放器替身：交给 android.media.MediaPlayer 播放。 */
public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    /** Without a data source the player is idle: duration 0 and start ignored, as on a device. */
    private boolean hasSource;

    public MediaPlayer(Context context) {
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
        hasSource = true;
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        if (hasSource) {
            player.start();
        }
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
    }

    /** Like a device's player, a released one keeps no listener, so nothing is called after release. */
    public void release() {
        setOnPreparedListener(null);
        setOnCompletionListener(null);
        setOnErrorListener(null);
        setOnInfoListener(null);
        setOnSeekCompleteListener(null);
        setOnBufferingUpdateListener(null);
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isLooping() {
        return player.isLooping();
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public long getDuration() {
        return hasSource ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public void setOnPreparedListener(final OnPreparedListener l) {
        player.setOnPreparedListener(l == null ? null : mp -> l.onPrepared(this));
    }

    public void setOnCompletionListener(final OnCompletionListener l) {
        player.setOnCompletionListener(l == null ? null : mp -> l.onCompletion(this));
    }

    public void setOnErrorListener(final OnErrorListener l) {
        player.setOnErrorListener(l == null ? null : (mp, what, extra) -> l.onError(this, what, extra));
    }

    public void setOnInfoListener(final OnInfoListener l) {
        player.setOnInfoListener(l == null ? null : (mp, what, extra) -> l.onInfo(this, what, extra));
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener l) {
        player.setOnSeekCompleteListener(l == null ? null : mp -> l.onSeekComplete(this));
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
        player.setOnBufferingUpdateListener(l == null ? null : (mp, percent) -> l.onBufferingUpdate(this, percent));
    }
}
