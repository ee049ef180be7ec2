/*
 * Custom video control overlay that inflates a layout of buttons, a seek bar and a time label, and
 * drives a Vitamio MediaPlayer from them. A main-thread Handler runs a once-per-second refresh
 * loop (message 1) that copies the player's position and duration into the seek bar and label, and
 * reports the position through CurrentPosition. Fast-forward and rewind calls build up a pending
 * target in seekTo and a press count in mutiSeekNum, and re-arm a 400 ms delayed message 2 on each
 * call, so only the final target reaches the player once the presses stop. The hosting Context
 * must implement the three listener interfaces below, and checkMediaPlayer casts it to
 * DetailActivity when no player is attached. setMediaPlayer attaches the player and starts the
 * refresh loop, and a separate Handler and Timer hide the loop-mode notice shortly after it is
 * shown.
 */
package com.edu.pengclass.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.ui.DetailActivity;
import com.edu.pengclass.utils.MyRecordVideoConfigManager;
import com.edu.pengclass.utils.StringUtils;
import com.edu.pengclass.utils.ValidateUtils;

import io.vov.vitamio.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 播放控制组件 <br>
 */
public class SeekBarControllView extends RelativeLayout {

    //MediaPlayer 类
    public MediaPlayer mMediaPlayer;
    //下一个点击监听接口
    private OnNextListener nextListener;
    //返回监听
    private OnReturnListener returnListener;
    //隐藏底部列表条监听
    private OnBarClickListener listener;
    //进度条-修改视频进度
    private SeekBar seekbar_widget;
    //视频标题
    private TextView video_title;
    //视频时间
    private TextView video_time;
    //底部-播放按钮
    private ImageView player_controll;
    //上一个( 竖屏返回 )
    private ImageView controllReturn;
    //下一个
    private ImageView controllNext;
    //控制循环播放
    private ImageView controllCycle;
    //透明点击按钮( 点击隐藏播放组件 )
    private TextView controllTransparent;
    //播放控制条层 - 顶部
    private RelativeLayout controll_top;
    //播放控制条层 - 底部
    private RelativeLayout controll_bottom_screen;
    //播放控制条-全屏 - 适配尺寸
    private ImageView controllExpand;
    //按钮-选集
    private Button selectionBtn;
    //中间播放状态按钮
    public ImageView playPause;
    //循环提示
    private TextView noticeTxt;

    //播放状态
    public boolean isPlay = true;

    /**
     * Kept for resource and orientation lookups, and for the DetailActivity cast in
     * checkMediaPlayer.
     */
    Context mycontext = null;

    // 连续快进快退的次数
    private int mutiSeekNum = 0;

    //Handler
    private Handler mHandler;
    //待跳转的播放进度,(-1)为无待跳转
    private int seekTo = -1;
    //总播放时长
    private long totalLength;

    //定义一个定时器 用于延时隐藏循环提示
    private Timer timer = null;
    //定义一个任务
    private MyTimerTask task = null;

    //当前播放视频时间
    private long nowVideoLong = 0;

    //播放进度 - 回调
    public CurrentPosition cPosition = null;

    //定义接口回调 获取 视频播放进度值
    public interface CurrentPosition{
        /**
         * Receives the player's current position in milliseconds on every refresh tick that
         * queries the player, but not on ticks that show a given position.
         */
        public void getCurrPosi(int position);
    }

    // 上下文需实现各监听接口
    public SeekBarControllView(Context context) {
        // The context is cast to all three listener interfaces, so a context missing any of them
        // throws ClassCastException at construction.
        super(context);
        this.mycontext = context;
        nextListener = (OnNextListener) context;
        returnListener = (OnReturnListener) context;
        listener = (OnBarClickListener) context;
        init();
    }

    /**
     * Same casts and setup as the one-argument constructor; used when the view is inflated from
     * XML.
     */
    public SeekBarControllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mycontext = context;
        nextListener = (OnNextListener) context;
        returnListener = (OnReturnListener) context;
        listener = (OnBarClickListener) context;
        init();
    }

    /**
     * Same casts and setup as the other constructors, with an explicit default style attribute.
     */
    public SeekBarControllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mycontext = context;
        nextListener = (OnNextListener) context;
        returnListener = (OnReturnListener) context;
        listener = (OnBarClickListener) context;
        init();
    }

    /**
     * Position in milliseconds recorded by pause(); it is updated only when the player was
     * actually playing at that moment.
     */
    public long getNowVideoLong() {
        return nowVideoLong;
    }

    public void setNowVideoLong(long nowVideoLong) {
        this.nowVideoLong = nowVideoLong;
    }

    /**
     * 开启定时器
     * Open a timer
     */
    private void openTimer(){
        // Does nothing while a timer already exists, so toggling loop mode again before the notice
        // hides does not push the hide time back.
        if(timer == null) {
            timer = new Timer(true);
            task = new MyTimerTask();
            // The daemon timer first fires after 1500 ms; handler then cancels it on that first
            // tick, so the 500 ms repeat normally never runs.
            timer.schedule(task, 1500, 500);//延时1.5s后开始执行，每隔500ms执行一次
        }
    }

    /**
     * 关闭定时器
     * Close the timer
     */
    private void stopTask(){
        // Both the task and the timer are cancelled and nulled so that openTimer can create a
        // fresh pair next time.
        if(task != null) {
            task.cancel();
            task = null;
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            // Timer threads cannot touch views, so the task only posts message 1 to the
            // main-thread handler.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Separate from mHandler; its message 1 means hide the loop notice, not refresh progress.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                // Stops the timer first, so the notice is hidden once per openTimer call.
                stopTask();
                noticeTxt.setVisibility(View.GONE);
            }
        }
    };

    public CurrentPosition getcPosition() {
        return cPosition;
    }

    public void setcPosition(CurrentPosition cPosition) {
        this.cPosition = cPosition;
    }

    /**
     * 设置总播放时长
     * @param totalTime
     */
    public void setTotalLength(long totalTime) {
        this.totalLength = totalTime;
    }

    /**
     * 延迟单击事件
     */
    private void actionDown() {
        // Re-arms a delayed message 4 after removing any pending one, so repeated calls keep a
        // single copy in the queue.
        showProgressWidget();
        mHandler.removeMessages(4);
        mHandler.sendEmptyMessageDelayed(4, 300);
    }

    /**
     * 验证 MediaPlayer
     */
    private void checkMediaPlayer() throws RuntimeException {
        // Returns at once when a player is attached; otherwise it asks the hosting DetailActivity
        // for one and throws RuntimeException if that is null too.
        if (mMediaPlayer != null){
            return;
        } else {
            mMediaPlayer = ((DetailActivity)mycontext).getMediaPlayer();
            if (mMediaPlayer == null){
                throw new RuntimeException("参数mediaPlayer为空..");
            }
        }
    }

    /**
     * 延迟跳转
     * @param msec
     */
    private void delaySeekTo(int msec) {
        showProgressWidget();
        // Each call counts as one more consecutive press for getSeekStep and replaces any earlier
        // pending target.
        mutiSeekNum++;
        seekTo = msec;
        mHandler.removeMessages(2);
        // Removing and re-posting message 2 debounces presses: the seek runs only after 400 ms
        // with no further call, then case 2 clears seekTo and the count.
        mHandler.sendEmptyMessageDelayed(2, 400);
        // Moves the seek bar and time label to the target right away, before the player has
        // actually seeked.
        updateProgress(msec);
    }

    /**
     * 快进快退步长,随连续次数增大,最多2分钟
     *
     * @return
     */
    private long getSeekStep() {
        // Step size in milliseconds: 10000 for the first 29 presses and 60000 for presses 30 to
        // 59. From press 60 on it is duration/100 times the press count, capped at 120000.
        // Example: a 100000 ms video at press 60 gives 1000 * 60 = 60000.
        if (ValidateUtils.isNullStr(mMediaPlayer)){
            mMediaPlayer = new MediaPlayer(mycontext);
        }
        //获取资源长度
        long duration = 0;
        try {
            // Duration is divided by 100, so at high press counts each press moves about
            // press-count percent of the video.
            duration = mMediaPlayer.getDuration() / 100;
        } catch (IllegalStateException e){
            // If the player is in a bad state, duration stays 0 and the player is replaced with a
            // new instance.
            mMediaPlayer = null;
            mMediaPlayer = new MediaPlayer(mycontext);
        }
        if(mutiSeekNum < 30) {
            return 10 * 1000;
        } else if(mutiSeekNum >= 30 && mutiSeekNum < 60) {
            return 60 * 1000;
        }
        long stepTime = duration * mutiSeekNum;
        // Cap example: a 600000 ms video at press 60 gives 6000 * 60 = 360000, which returns
        // 120000.
        if(stepTime > 2 * 60 * 1000) {
            return 2 * 60 * 1000;
        }
        Log.d("seek player", "step : " + stepTime);
        return stepTime;
    }

    public void hiddenProgressWidget() {
        // Returns early when the bottom bar is already hidden; the top bar, seek bar and selection
        // button are hidden together with it.
        if (controll_bottom_screen.getVisibility() == View.INVISIBLE){
            return;
        }
        controll_bottom_screen.setVisibility(View.INVISIBLE);
        controll_top.setVisibility(View.INVISIBLE);
        seekbar_widget.setVisibility(View.INVISIBLE);
        selectionBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置播放条组件的初始值 0
     */
    public void initSeekBar(){
        // Resets the seek bar to 0 and clears the time label; the next refresh tick fills them
        // again from the player.
        seekbar_widget.setProgress(0);
        video_time.setText("");
    }

    private void init() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 开始跑秒
                    case 0:
                        // Case 0 starts the refresh loop through startUpdateWidget, which queues
                        // the first tick one second later.
                        startUpdateWidget();
                        break;

                    // 更新状态
                    case 1:
                        // Case 1 is one refresh tick; updateProgress(-1) reads the live position
                        // and queues the next tick.
                        updateProgress(-1);
                        break;

                    // 拖拽事件处理
                    case 2:
                        // Case 2 commits the pending seek built by delaySeekTo or the seek bar
                        // drag, then clears seekTo to -1 and resets the press count to 0.
                        if (ValidateUtils.isNullStr(mMediaPlayer)){
                            mMediaPlayer = new MediaPlayer(mycontext);
                        }
                        mMediaPlayer.seekTo(seekTo);
                        showProgressWidget();
                        seekTo = -1;
                        mutiSeekNum = 0;
                        break;
                }
            }
        };
        // The layout is inflated with no parent and then added as this view's only child, so the
        // views inside are found on it rather than on this.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.player_controll_widget, null);
        addView(view);
        initView(view);
    }

    private void initView(View view) {
        player_controll = (ImageView) view.findViewById(R.id.controllPlayScreen);
        seekbar_widget = (SeekBar) view.findViewById(R.id.playBar);
        video_title = (TextView) view.findViewById(R.id.controllCourseName);
        video_time = (TextView) view.findViewById(R.id.controllTimeScreen);
        controllReturn = (ImageView) view.findViewById(R.id.controllReturn);
        controllNext = (ImageView) view.findViewById(R.id.controllNextScreen);
        controllCycle = (ImageView) view.findViewById(R.id.controllCycleScreen);
        controllTransparent = (TextView) view.findViewById(R.id.controllTransparent);
        controll_top = (RelativeLayout) view.findViewById(R.id.controll_top);
        controll_bottom_screen = (RelativeLayout) view.findViewById(R.id.controll_bottom_screen);
        controllExpand = (ImageView) view.findViewById(R.id.controllExpandScreen);
        selectionBtn = (Button)view.findViewById(R.id.selectionBtn);
        playPause = (ImageView)view.findViewById(R.id.playPause);
        noticeTxt = (TextView)view.findViewById(R.id.noticeTxt);
        // Listeners are attached only after every view field is set, because the handlers use
        // these fields.
        setSeekBarListener();
        setPlayListener();
    }

    private void setPlayListener(){
        // All seven views share clickListener, which tells them apart by view id.
        controllReturn.setOnClickListener(clickListener);    //点击上一个
        controllNext.setOnClickListener(clickListener);      //点击下一个
        controllCycle.setOnClickListener(clickListener);     //控制循环
        player_controll.setOnClickListener(clickListener);   //播放控制
        controllTransparent.setOnClickListener(clickListener); //点击透明按钮
        controllExpand.setOnClickListener(clickListener);    //全屏
        playPause.setOnClickListener(clickListener);          //中间播放按钮
    }

    public void showProgressWidget() {

        // Returns early when the bottom bar is already visible, so the orientation check runs only
        // when the bars are shown again.
        if (controll_bottom_screen.getVisibility() == View.VISIBLE) {
            return;
        }

        Configuration configuration = mycontext.getResources().getConfiguration();
        int ori = configuration.orientation;

        // In portrait the top bar and selection button stay hidden; in landscape they are shown
        // with the bottom bar.
        if (ori == Configuration.ORIENTATION_PORTRAIT) {    // 设置竖屏

            controll_top.setVisibility(View.INVISIBLE);
            selectionBtn.setVisibility(View.INVISIBLE);

        } else {

            controll_top.setVisibility(View.VISIBLE);
            selectionBtn.setVisibility(View.VISIBLE);

        }

        controll_bottom_screen.setVisibility(View.VISIBLE);

        seekbar_widget.setVisibility(View.VISIBLE);

    }

    /**
     * Applies the same orientation rules as showProgressWidget but always runs, even when the bars
     * are already visible.
     */
    public void initProgressWidget(){

        Configuration configuration = mycontext.getResources().getConfiguration();
        int ori = configuration.orientation;

        if (ori == Configuration.ORIENTATION_PORTRAIT) {    // 设置竖屏

            controll_top.setVisibility(View.INVISIBLE);
            selectionBtn.setVisibility(View.INVISIBLE);

        } else {

            controll_top.setVisibility(View.VISIBLE);
            selectionBtn.setVisibility(View.VISIBLE);

        }

        controll_bottom_screen.setVisibility(View.VISIBLE);

        seekbar_widget.setVisibility(View.VISIBLE);

    }

    /**
     * 启动刷新面板
     */
    private void startUpdateWidget() {
        // Queues the first refresh tick after 1000 ms; each tick then queues the next, so one call
        // keeps the loop going.
        mHandler.sendEmptyMessageDelayed(1, 1000);
        mHandler.sendEmptyMessageDelayed(4, 300);
    }

    /**
     * 更新进度
     *
     * @param msec
     */
    private void updateProgress(int msec) {
        // Removing any queued tick first keeps one refresh loop alive however many times this
        // method is called.
        mHandler.removeMessages(1);
        try {
            //获取资源长度
            long duration = mMediaPlayer.getDuration();
            // The seek bar max follows the player's duration, so progress values are in
            // milliseconds.
            if (seekbar_widget.getMax() != duration) {
                seekbar_widget.setMax((int) duration);
            }
            long position = msec;
            // A negative msec means read the live position and report it through cPosition; a
            // value of 0 or more is shown as given, as in a pending seek or a drag.
            if (msec < 0) {
                position = mMediaPlayer.getCurrentPosition();
                if(cPosition!=null) {
                    //回调进度
                    cPosition.getCurrPosi((int) position);
                }
            }
            seekbar_widget.setProgress((int) position);
            video_time.setText(updateTimeWidget((int) position, (int) duration));
            // Rescheduling happens inside the try, so an exception from the player ends the loop
            // until something calls this again or queues message 1.
            mHandler.sendEmptyMessageDelayed(1, 1000);
        } catch (Exception e) {
            Log.d("seek player", "Mediaplayer Exception is : " + e.getMessage());
        }
    }

    /**
     * Positions are in milliseconds and divided by 1000 before formatting, giving text such as
     * current / total.
     */
    private String updateTimeWidget(int currentPosition, int total) {
        String curPo = StringUtils.formatTimeStr(currentPosition / 1000);
        String durTotal = StringUtils.formatTimeStr(total / 1000);
        return curPo + " / " + durTotal;
    }

    /**
     * 整点后退
     * @throws RuntimeException
     */
    public void fastBackwardVideo() throws RuntimeException {

        checkMediaPlayer();

        // With no pending seek the first step is taken from the live position; otherwise it stacks
        // onto the pending target.
        if (seekTo == -1) {
            if (ValidateUtils.isNullStr(mMediaPlayer)){
                mMediaPlayer = new MediaPlayer(mycontext);
            }
            long positionLong = 0;
            try {
                positionLong = mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e){
                mMediaPlayer = null;
                mMediaPlayer = new MediaPlayer(mycontext);
            }
            seekTo = (int) (positionLong - getSeekStep());
        } else {
            seekTo = (int) (seekTo - getSeekStep());
        }

        // Targets at or below 0 become 1 ms. Example: at 4000 ms with a 10000 ms step, the target
        // -6000 becomes 1.
        if (seekTo <= 0) {
            seekTo = 1;
        }
        delaySeekTo(seekTo);
    }

    /**
     * 快退前进间距(屏幕触控事件)
     *
     * @throws RuntimeException
     */
    public void fastBackwardVideoTouch() throws RuntimeException {

        checkMediaPlayer();

        // Touch rewind jumps back 5000 ms from the live position at first, then 1000 ms more for
        // each further call before the seek commits.
        if (seekTo == -1) {
            if (ValidateUtils.isNullStr(mMediaPlayer)){
                mMediaPlayer = new MediaPlayer(mycontext);
            }
            long positionLong = 0;
            try {
                positionLong = mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e){
                mMediaPlayer = null;
                mMediaPlayer = new MediaPlayer(mycontext);
            }
            seekTo = (int) (positionLong - 1000 * 5);
        } else {
            seekTo = seekTo - 1000;
        }

        if (seekTo <= 0) {
            seekTo = 1;
        }
        delaySeekTo(seekTo);

    }

    /**
     * 快进后退间距
     * @throws RuntimeException
     */
    public void fastForwardVideo() throws RuntimeException{

        checkMediaPlayer();

        // Same stacking as fastBackwardVideo, but steps forward using getSeekStep.
        if (seekTo == -1) {
            if (ValidateUtils.isNullStr(mMediaPlayer)){
                mMediaPlayer = new MediaPlayer(mycontext);
            }
            long positionLong = 0;
            try {
                positionLong = mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e){
                mMediaPlayer = null;
                mMediaPlayer = new MediaPlayer(mycontext);
            }
            seekTo = (int) (positionLong + getSeekStep());
        } else {
            seekTo = (int) (seekTo + getSeekStep());
        }
        // 超出总时长时跳到末尾前1秒
        if (seekTo <= mMediaPlayer.getDuration()) {
            delaySeekTo(seekTo);
        } else {
            seekTo = (int) ((mMediaPlayer.getDuration()) - 1000);
            delaySeekTo(seekTo);
        }

    }

    /**
     * 快进前进间距(屏幕触控事件)
     * @throws RuntimeException
     */
    public void fastForwardVideoTouch() throws RuntimeException {

        // Unlike the other fast-seek methods, this reads the player directly without replacing it
        // on IllegalStateException. The first call adds 5000 ms and later calls add 1000 ms.
        checkMediaPlayer();

        if (seekTo == -1) {
            seekTo = (int) (mMediaPlayer.getCurrentPosition() + 1000 * 5);
        } else {
            seekTo = seekTo + 1000;
        }
        // 超出总时长时跳到末尾前1秒
        if (seekTo > mMediaPlayer.getDuration()) {
            seekTo = (int) ((mMediaPlayer.getDuration()) - 1000);
        }
        delaySeekTo(seekTo);

    }

    /**
     * 获取当前播放位置
     *
     * @return the current position of video
     */
    public long getCurPosition() {

        // Returns 0 when the player is in a state where the position cannot be read;
        // checkMediaPlayer still throws if no player can be found.
        checkMediaPlayer();

        long position = 0;
        try {
            position = mMediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e){

        }
        return position;

    }

    /**
     * 暂停
     * @throws RuntimeException
     */
    public void pause() throws RuntimeException {
        // isPlay is cleared before checkMediaPlayer, so it is already false if that throws.
        isPlay = false;
        checkMediaPlayer();

        try {
            // The player is paused, and its position saved, only if it is playing; on
            // IllegalStateException the player is replaced with a new instance.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                setNowVideoLong(mMediaPlayer.getCurrentPosition());
            }
        } catch (IllegalStateException e){
            mMediaPlayer = null;
            mMediaPlayer = new MediaPlayer(mycontext);
        }

        // 设置图标
        Configuration configuration = mycontext.getResources().getConfiguration();
        int ori = configuration.orientation;

        if (ori == Configuration.ORIENTATION_PORTRAIT) {    // 设置竖屏
            player_controll.setImageResource(R.mipmap.play);
        } else {
            player_controll.setImageResource(R.mipmap.play_screen);
        }

        // Shows the centre play button and keeps the bars on screen. Removing message 4 stops a
        // pending delayed action while paused.
        playPause.setVisibility(View.VISIBLE);

        showProgressWidget();
        mHandler.removeMessages(4);
    }

    /**
     * 播放
     * @throws RuntimeException
     */
    public void play() throws RuntimeException{
        // Unlike pause, this does not call checkMediaPlayer; it creates a new player when none is
        // attached.
        isPlay = true;

        Configuration configuration = mycontext.getResources().getConfiguration();
        int ori = configuration.orientation;

        if (ValidateUtils.isNullStr(mMediaPlayer)){
            mMediaPlayer = new MediaPlayer(mycontext);
        }

        boolean isPlaying = false;
        try {
            isPlaying = mMediaPlayer.isPlaying();
        } catch (IllegalStateException e){
            mMediaPlayer = null;
            mMediaPlayer = new MediaPlayer(mycontext);
        }

        // start() is skipped when the player already reports playing, so calling play twice does
        // not restart anything.
        if (!isPlaying) {
            mMediaPlayer.start();
        }


        if (ori == Configuration.ORIENTATION_PORTRAIT) {    // 设置竖屏
            player_controll.setImageResource(R.mipmap.play_pause);
        } else {
            player_controll.setImageResource(R.mipmap.play_pause_screen);
        }

        playPause.setVisibility(View.GONE);

        showProgressWidget();
        // Restarts the refresh loop, which pause does not stop directly; updateProgress drops
        // duplicate ticks.
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Updates only the flag and the icons, without touching the player, for when playback was
     * started elsewhere.
     */
    public void playStatus(){
        isPlay = true;
        Configuration configuration = mycontext.getResources().getConfiguration();
        int ori = configuration.orientation;
        if (ori == Configuration.ORIENTATION_PORTRAIT) {    // 设置竖屏
            player_controll.setImageResource(R.mipmap.play_pause);
        } else {
            player_controll.setImageResource(R.mipmap.play_pause_screen);
        }
        playPause.setVisibility(View.GONE);
    }

    /**
     * 后退
     * @param msec
     */
    public void playerFastBackWardTime(int msec) {
        // Seeks the player at once with no debounce; targets at or below 0 become 1 ms.
        actionDown();
        long position = mMediaPlayer.getCurrentPosition() - msec;
        if (position <= 0) {
            mMediaPlayer.seekTo(1);
        } else {
            mMediaPlayer.seekTo(position);
        }
    }

    /**
     * 快进
     * @param msec
     */
    public void playerFastForWardTime(int msec) {
        actionDown();
        // Seeks at once; targets at or past the duration go to one second before the end.
        long position = msec + mMediaPlayer.getCurrentPosition();

        if (position >= mMediaPlayer.getDuration()) {
            mMediaPlayer.seekTo(mMediaPlayer.getDuration() - 1000);
        } else {
            mMediaPlayer.seekTo(position);
        }
    }

    /**
     * seekBar 变化
     * @param msec
     */
    public void playerSeekTime(int msec) {
        // msec is an absolute position; values at or past the duration go to one second before the
        // end.
        actionDown();
        long total = mMediaPlayer.getDuration();
        long position = msec;
        if (position >= total) {
            mMediaPlayer.seekTo(total - 1000);
        } else {
            mMediaPlayer.seekTo(position);
        }
    }

    /**
     * 移除 Handler 的所有消息
     */
    public void removeMessage() {
        // Clears every pending message and runnable on mHandler, which stops the refresh loop and
        // any pending debounced seek.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 指定位置播放
     * @param msec
     */
    public void seekTo(int msec) {
        // Seeks to an absolute position, then starts the player if it is not already playing.
        mMediaPlayer.seekTo(msec);
        if (mMediaPlayer.isPlaying()) {
        } else {
            mMediaPlayer.start();
        }
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
        // The refresh loop is started 500 ms after the player is attached, through
        // startUpdateWidget.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startUpdateWidget();
            }
        }, 500);
    }

    public void setVideoName(String videoName) {
        video_title.setText(videoName);
    }

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bottom play button and the centre button share one toggle driven by isPlay
            // rather than by the player's own state.
            switch (v.getId()) {
                case R.id.controllPlayScreen:
                case R.id.playPause:
                    if (isPlay){
                        // On pause, the calls to MyRecordVideoConfigManager come after pause(); on
                        // resume, they come before play().
                        pause();
                        MyRecordVideoConfigManager.getInstance().removeHandler();
                        MyRecordVideoConfigManager.getInstance().recordVideoHistory();
                    } else {
                        MyRecordVideoConfigManager.getInstance().setSubmitKey();
                        MyRecordVideoConfigManager.getInstance().myScheduledThread(0);
                        play();
                    }
                    break;
                case R.id.controllReturn:
                    returnListener.onReturnListener();
                    break;
                case R.id.controllNextScreen:
                    nextListener.onNextListener();
                    break;
                case R.id.controllTransparent:
                    listener.onBarClickListener();
                    break;
                case R.id.controllCycleScreen:

                   	// The old looping flag decides which notice to show: false means looping was
                   	// just turned on.
                   	boolean isLooping = mMediaPlayer.isLooping();

                    mMediaPlayer.setLooping(!isLooping);
                    noticeTxt.setVisibility(View.VISIBLE);
                    Drawable drawable;
                    String noticeStr;
                    //循环播放
                   	if(!isLooping){
                        drawable = mycontext.getResources().getDrawable(R.mipmap.cycle_port);
                        noticeTxt.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                        noticeStr = getResources().getString(R.string.open_circle);
                        noticeTxt.setText(noticeStr);
                        controllCycle.setImageResource(R.mipmap.cycle_land);
                   	} else {//单次播放
                        drawable = mycontext.getResources().getDrawable(R.mipmap.cycle_close_port);
                        noticeTxt.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                        noticeStr = getResources().getString(R.string.closed_circle);
                        noticeTxt.setText(noticeStr);
                        controllCycle.setImageResource(R.mipmap.cycle_close_land);
                   	}
                    // Shows the notice now and hides it through the timer about 1.5 s later.
                    openTimer();
                    break;
            }
        }
    };

    // 隐藏底部列表条
    public interface OnBarClickListener {
        /**
         * Implemented by the hosting context and called when the transparent overlay is tapped.
         */
        void onBarClickListener();
    }

    // 下一个监听
    public interface OnNextListener {
        /**
         * Implemented by the hosting context and called when the next button is tapped.
         */
        void onNextListener();
    }

    // 上一个( 竖屏 - 返回上一页 )
    public interface OnReturnListener {
        /**
         * Implemented by the hosting context and called when the return button is tapped.
         */
        void onReturnListener();
    }

    /**
     * 绑定监听seekbar
     */
    private void setSeekBarListener() {

        seekbar_widget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mMediaPlayer != null) {
                    // The released thumb position becomes the pending target, and message 2 is
                    // sent with no delay so the seek commits at once.
                    seekTo = seekBar.getProgress();
                    // While paused, the queued refresh tick is dropped so it cannot move the thumb
                    // back; play() then resumes playback and the loop.
                    if (!isPlay) {
                        // 暂停状态下拖动时不主动控制UI更新
                        mHandler.removeMessages(1);

                    }
                    mHandler.sendEmptyMessage(2);
                    if (!isPlay) {
                        play();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // With no player attached the thumb is reset to 0, so dragging does nothing.
                if (mMediaPlayer == null) {
                    seekbar_widget.setProgress(0);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Every change, including ones set by code, passes through updateProgress, which
                // shows the value on the label without querying the live position.
                if (mMediaPlayer == null) {
                    seekbar_widget.setProgress(0);
                }
                //根据当前进度更新文本
                updateProgress(progress);
            }
        });
    }
}
