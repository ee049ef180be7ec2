/*
 * Shows a course's detail page and plays its videos. On creation it reads the course id from the
 * Intent, binds views and requests the course detail, then fills the pager and episode list from
 * the reply. Picking an episode arrives in onItemListener and is posted to the handler with a 500
 * ms delay; setOnItemPlay then releases the old player, reads the episode extras, builds a fresh
 * MediaPlayer and starts loading through the surface callback or a direct play call. onPrepared
 * starts playback, seeking back after a stop, while completion and the next button reach playNext
 * through handler message 8. Each switch or teardown reports watch progress through afterWatch and
 * stall counts through an analytics event, and shared fields such as nowVideoLong, allVideoLong,
 * isPlay, isStop and isBack are read and written across these callbacks, so their order matters.
 */
package com.edu.pengclass.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.pengclass.PengClassApplication;
import com.edu.pengclass.R;
import com.edu.pengclass.adapter.SelectionListAdapter;
import com.edu.pengclass.bean.CourseBean;
import com.edu.pengclass.bean.VideoBean;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.fragment.DetailDirectoryFragment;
import com.edu.pengclass.receiver.NetWorkChangedReceiver;
import com.edu.pengclass.ui.base.BaseDetailActivity;
import com.edu.pengclass.update.UpdateVersion;
import com.edu.pengclass.utils.DialogUtils;
import com.edu.pengclass.utils.FileUtils;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.MyRecordVideoConfigManager;
import com.edu.pengclass.utils.NetUtils;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.UserUtils;
import com.edu.pengclass.utils.ValidateUtils;
import com.edu.pengclass.view.SeekBarControllView;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.jetbrains.annotations.Nullable;

public class DetailActivity extends BaseDetailActivity implements View.OnClickListener,
        DetailDirectoryFragment.OnGetDirectoryListener, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener
        , MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,
        SeekBarControllView.OnNextListener, SeekBarControllView.OnReturnListener, SeekBarControllView.OnBarClickListener {
    private final String TAG = DetailActivity.class.getSimpleName();
    /**
     * Read from the launching Intent's "courseId" extra; it is sent with every detail request and
     * appears in both the error and stall analytics strings.
     */
    private String courseId;
    /**登录状态*/
    private boolean isLogin = false;
    /**网络改变广播*/
    private NetWorkChangedReceiver netWorkChangedReceiver;
    /**网络改变信息标记*/
    private final int HANDLER_NET_CHANGED = 1;
    /**
     * Created during activity construction, so it runs on the main looper and serialises deferred
     * work: 1 is a network change, 6 a stall check posted 1500 ms after buffering starts, 7 an
     * episode click delayed 500 ms, and 8 an advance to the next episode delayed 200 ms.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NET_CHANGED://网络改变
                    // Whatever the new network state is, the current position is captured here so
                    // that a later restart can seek back to it.
                    if (playControll != null && playControll.mMediaPlayer != null) {//正在播放时暂停
                        Logger.i( "XRRG", "HANDLER_NET_CHANGED");
                        playControll.pause();
                        nowVideoLong = playControll.getNowVideoLong();
                    }
                    // The receiver must put an Integer in obj for this unboxing cast; -1 marks no
                    // connection and any other value means connected.
                    int state = (int) msg.obj;
                    if (state != -1) {//有网
                        // Only reloads when no course data was ever received, for example when the
                        // page opened offline; an already loaded course is left as it is.
                        if (ValidateUtils.isNullStr(courseBean)) {//详情数据为空，加载数据
                            getDetailInfo();//重新加载数据
                        }
                    } else {//没有网
                        // Setting isStop makes onPrepared seek to the saved nowVideoLong when the
                        // video is prepared again.
                        isStop = true;
                    }
                    break;
                case HANDLER_CATON://卡顿

                    // mCaton is cleared at each buffering start and set at its end, so a stall is
                    // counted only while its buffering has not ended.
                    if (!mCaton) {
                        caton_count++;
                    }
                    break;
                case HANDLER_PLAY://list
                    // Deferred from onItemListener; since earlier pending 7 messages are removed
                    // there, only the last click within 500 ms arrives here.
                    Intent data = (Intent) msg.obj;
                    setOnItemPlay(data);
                    break;
                case HANDLER_NEXT://播放下一个视频
                    // Posted by continuedPlay, which runs on completion and on the controller's
                    // next button.
                    playNext();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_detail);
        // Order matters: getPageParams must set courseId before setContent sends the detail request,
        // and initView must bind the views that setListener and later setCourseInfo use.
        getPageParams();
        initView();
        setContent();
        setListener();
    }

    /**
     * 启动
     */
    @Override
    protected void onStart() {
        super.onStart();
        //判断登陆状态
        String uid = UserUtils.getInstance().getUid();
        // Uses the same rule as getPageParams, where an empty uid or "0" means logged out; on a
        // first start the two flags match, so no request is added to the one from setContent.
        boolean uidStatus = !ValidateUtils.isNullStr(uid) && !"0".equals(uid);
        if (this.isLogin != uidStatus) {//登录状态发生变化
            getDetailInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 网络状态改变的广播接收者对象
        if (netWorkChangedReceiver == null) {
            netWorkChangedReceiver = new NetWorkChangedReceiver(handler, HANDLER_NET_CHANGED);
        }
        // 设置接收广播的类型
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkChangedReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is caught and only logged.
        try {
            if (netWorkChangedReceiver != null) {
                this.unregisterReceiver(netWorkChangedReceiver);
                netWorkChangedReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面不可见时关闭播放器
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.i(TAG, "onStop__isPlay" + isPlay);
        // closePlayer stores the current position in nowVideoLong before releasing the player, and
        // isStop tells onPrepared to seek back there when the video is prepared again.
        if (isPlay) {//播放
            playControll.play();
            closePlayer();
            setControllVisible();
            isStop = true;
        }
    }

    /***
     * 页面销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending episode switch (7) or next episode (8) would build a player after the page is gone.
        handler.removeCallbacksAndMessages(null);
        if (isPlay) {//视频播放成功
            // Progress rule shared with playNext: with 2000 ms or more left and the episode not
            // completed, the watched seconds are sent, else the full length. Example: allVideoLong
            // 600000 and nowVideoLong 120000 leave 480000, so 120 is sent; with nowVideoLong
            // 599000 only 1000 remain and 600 is sent.
            long lastTime = allVideoLong - nowVideoLong;
            // A zero duration means onPrepared never set it, so no progress is reported.
            if (allVideoLong != 0) {
                if (lastTime >= 2000 && !isStudy) {
                    afterWatch(videoId, nowVideoLong / 1000, isStudy);
                } else {
                    afterWatch(videoId, allVideoLong / 1000, isStudy);
                }
            }
            isAlreadyPlay = false;
            progressSPDialog = DialogUtils.getInstance().stopProgressDialog(progressSPDialog);
            out_time = System.currentTimeMillis();
            // errorStatistics sets isPlayError, so a session that already sent an error event
            // sends no stall report.
            if (!isPlayError) {
                catonStatistics();
            }
            isPlayError = false;
            MyRecordVideoConfigManager.getInstance().removeHandler();
            MyRecordVideoConfigManager.getInstance().recordVideoHistory();
            closePlayer();
            finish();
        }
    }

    /**
     * 获取参数
     */
    @Override
    protected void getPageParams() {
        //判断登陆状态
        String uid = UserUtils.getInstance().getUid();
        // Logged in means a uid that is neither empty nor "0".
        this.isLogin = (ValidateUtils.isNullStr(uid) || "0".equals(uid)) ? false : true;
        Intent intent = getIntent();
        if (!ValidateUtils.isNullStr(intent)) {
            this.courseId = intent.getStringExtra("courseId");
        }
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        detail_love = (TextView) this.findViewById(R.id.detail_love);
        detail_collect = (TextView) this.findViewById(R.id.detail_collect);
        detailBtnGroup = (RadioGroup) this.findViewById(R.id.detailBtnGroup);
        detailPager = (ViewPager) this.findViewById(R.id.detailPager);
        detailPlayBacImg = (ImageView) this.findViewById(R.id.detailPlayBacImg);
        detailSurfaceView = (SurfaceView) this.findViewById(R.id.detailSurfaceView);
        detailUnPlayRl = (RelativeLayout) this.findViewById(R.id.detailUnPlayRl);
        detailPlayImg = (ImageView) this.findViewById(R.id.detailPlayImg);
        playControll = (SeekBarControllView) this.findViewById(R.id.playControll);

        detailTop = (RelativeLayout) this.findViewById(R.id.detailTop);
        controllPlayScreen = (ImageView) this.findViewById(R.id.controllPlayScreen);
        controllExpandScreen = (ImageView) this.findViewById(R.id.controllExpandScreen);
        controllNextScreen = (ImageView) this.findViewById(R.id.controllNextScreen);
        controllTransparent = (TextView) this.findViewById(R.id.controllTransparent);
        controllCycleScreen = (ImageView) this.findViewById(R.id.controllCycleScreen);

        selectionListView = (ListView) this.findViewById(R.id.selection_list);
        selectionBtn = (Button) this.findViewById(R.id.selectionBtn);

        // The page starts in portrait; landscape is entered through setScreen and left through the
        // back key or onReturnListener.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 设置头
     */
    @Override
    protected void setContent() {
        // Fills the header and then requests the course; the rest of the page is filled in the
        // network callback through setCourseInfo.
        setTop(R.mipmap.menubar_return, -1, getString(R.string.course_detail));
        getDetailInfo();
    }

    /**
     * 设置事件
     */
    @Override
    protected void setListener() {
        //设置左右滚动切换
        detailBtnGroup.setOnCheckedChangeListener(changeListener);
        detailPager.setOnPageChangeListener(pagerListener);

        // 设置课程详情点击事件
        menubarLeft.setOnClickListener(this);
        detail_love.setOnClickListener(this);
        detail_collect.setOnClickListener(this);
        detailPlayImg.setOnClickListener(this);
        controllTransparent.setOnTouchListener(touchListener);
        // The selection button uses popClick instead of this, so onClick never sees it.
        selectionBtn.setOnClickListener(popClick);

        //设置监听触摸事件
        controllTransparent.setOnTouchListener(touchListener);
        controllExpandScreen.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menubarLeft://退出
                finish();
                break;
            case R.id.detailPlayImg:
                // Playing needs a network connection and then the storage permission checked with
                // request code 1; if that has to be requested, a grant resumes the same action in
                // onRequestPermissionsResult.
                if (!NetUtils.getInstance().checkNet(this)) {
                    DialogUtils.getInstance().showToast(this,
                            getResources().getString(R.string.error_no_net));
                    return;
                }
                if (FileUtils.checkWritePermissions(this, 1)) {
                    playClick();
                }
                break;
            case R.id.detail_collect:
                collectClick();
                break;
            case R.id.detail_love:
                supportClick();
                break;
            case R.id.controllExpandScreen:
                setScreen();
                break;
        }
    }

    /**
     * 获取课程详情
     */
    private void getDetailInfo() {
        // The course id and current uid are posted; success replaces courseBean and rebuilds the
        // page, while a failure leaves the current content untouched.
        String url = String.format(PortConstant.courseDetail, "http://api.example");
        String uid = UserUtils.getInstance().getUid();
        Map<String, String> params = new HashMap<String, String>();
        params.put("courseId", courseId);
        params.put("userId", uid);
        NetRequest.okHttp3Post(new ResponseCallback<RequestEntity<CourseBean>>() {
            @Override
            public void onResponseSuccess(String msg, RequestEntity<CourseBean> result) {
                // A null envelope is ignored, but its result may still be null; setCourseInfo
                // checks courseBean before building the list adapter.
                if (!ValidateUtils.isNullStr(result)) {
                    courseBean = result.getResult();
                    //设置页面
                    setCourseInfo();
                }
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {

            }
        }, url, params);
    }

    // 设置课程信息：课程介绍，目录
    private void setCourseInfo() {
        //设置标题和简介
        loadViewPager();//选择目录，详情
        loadCourseInfo();
        // Only the first load that has course data builds the adapter; later reloads just notify
        // it and do not pass it the new course's list.
        if (selectAdapter != null) {//不为空
            selectAdapter.notifyDataSetChanged();
        } else {
            if (courseBean != null) {
                List<VideoBean> coursewareDtos = courseBean.getCoursewareDtos();
                //设置列表适配器
                selectAdapter = new SelectionListAdapter(this, coursewareDtos);
                selectionListView.setAdapter(selectAdapter);
                //设置监听器
                selectionListView.setOnItemClickListener(clickListener);
            }
        }
    }

    /**
     * 要申请的权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.i(TAG, "DetailActivity__onRequestPermissionsResult");
        // Both of the first two results must be granted, otherwise nothing happens. Code 1 comes
        // from the play button and resumes playClick; code 3 lets detDirFg continue through
        // sendHandler.
        if (grantResults.length >= 2 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {//播放
                playClick();
            } else if (requestCode == 3) {
                if (detDirFg != null) {
                    detDirFg.sendHandler();
                }
            }
        }
    }

    /**
     * 目录列表点击事件
     */
    @Override
    public void onItemListener(Intent data) {
        // A reply that comes after the page is gone starts no switch.
        if (isDestroyed()) {
            return;
        }
        // The loading dialog appears at once while the switch waits 500 ms; removing pending 7
        // messages first makes a burst of clicks collapse into the last one.
        progressSPDialog = DialogUtils.getInstance().startProgressDialog(progressSPDialog,
                this, detailSurfaceView, detailTop);
        //移除该消息
        handler.removeMessages(HANDLER_PLAY);
        Message message = new Message();
        message.what = HANDLER_PLAY;
        message.obj = data;
        handler.sendMessageDelayed(message, 500);
    }

    /**
     * 播放时，点击目录
     */
    @Override
    public void onDialogListener(boolean isPositive) {
        // On a confirmed directory click the player is released; closePlayer saves the current
        // position before it does.
        if (isPositive && !ValidateUtils.isNullStr(playControll) &&
                !playControll.isPlay) {
            closePlayer();
        }
    }

    /**
     * 取消播放
     */
    @Override
    public void onCancelListener() {
        // Undoes what onItemListener started: the dialog closes and the idle play button layout
        // returns.
        progressSPDialog = DialogUtils.getInstance().stopProgressDialog(progressSPDialog);
        setControllVisible(View.INVISIBLE, View.VISIBLE);
        closePlayer();
    }

    // 判断是否是当前播放的并设置播放颜色背景
    @Override
    public void adapterUpdate(int position) {
        // Tells the list adapter which row is now playing so its highlight follows the directory
        // fragment.
        if (!ValidateUtils.isNullStr(selectAdapter)) {
            selectAdapter.notify(position);//更新适配器
        }
    }

    /**
     * 设置点击时，播放内容
     */
    private void setOnItemPlay(Intent data) {
        // Sequence: hide the play button (0 is View.VISIBLE for the first argument), release the
        // old player while saving its position, reset the list layout, read the new episode, then
        // build and start the new player.
        setControllVisible(0, View.INVISIBLE);
        closePlayer();
        //重新设置播放界面
        setItemClickVisible();
        //获取所有参数
        getItemClickInfo(data);
        // An empty url only restores the idle controls here; setPlayContent still runs, and
        // initPlayView then reports error 1004.
        if (ValidateUtils.isNullStr(videoUrl)) {//视频地址为空
            setControllVisible(View.INVISIBLE, View.VISIBLE);
        }
        setPlayContent();
        playNum++;
        playControll.setVideoName(videoName);
    }

    /**
     * 设置点击播放的内容
     */
    private void setPlayContent() {
        //开始播放
        setStartPlay();
        if (mGestureDetector == null) {//手势识别
            mGestureDetector = new GestureDetector(this, new MyGestureListener());
        }
    }

    // 1.设置开始播放界面
    private void setStartPlay() {
        // While isFirst is set the surface is only being attached, and surfaceCreated will call
        // play; after that the surface already exists, so play has to be called here.
        initPlayView(videoUrl);//设置视图,holder改变，设置url地址
        if (!isFirst) {//不是第一次播放
            play(videoUrl);//开始播放
        } else {
            isFirst = false;
        }
    }

    // 获取播放器对象
    public MediaPlayer getMediaPlayer() {
        // Creates a player only when none exists; the 100 ms sleep blocks the calling thread, and
        // an interruption is only logged.
        if (mMediaPlayer == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mMediaPlayer = new MediaPlayer(this);
        }
        return mMediaPlayer;
    }

    // 设置播放器界面
    private void initPlayView(String videoUrl) {
        // An empty url is reported as error 1004 and no player is created.
        if (TextUtils.isEmpty(videoUrl)) {//链接是空的
            errorStatistics(1004);
            DialogUtils.getInstance().showToast(this, "该视频不存在,错误1004");
            setControllVisible(View.INVISIBLE, View.VISIBLE);
            return;
        }
        // A leftover player is stopped, reset and replaced by a fresh instance, so each episode
        // starts from a new idle player.
        if (mMediaPlayer == null) {//==null 初始化播放器
            mMediaPlayer = getMediaPlayer();
        } else {//释放播放器,所有状态切换为idle空闲状态
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer = null;
            mMediaPlayer = getMediaPlayer();
        }
        // The holder and its callback are set up once for the activity's lifetime; later episodes
        // reuse the same surface.
        if (holder == null) {
            //设置播放
            holder = detailSurfaceView.getHolder();
            holder.addCallback(this);
            holder.setFormat(PixelFormat.RGBA_8888);
            holder.setFixedSize(-1, -1);
        }
    }

    // 播放视频
    private void play(String videoUrl) {
        // If the controller is not in its playing state, its position is saved before the new
        // source is loaded.
        if (!ValidateUtils.isNullStr(playControll) && !playControll.isPlay) {
            //暂停播放
            playControll.pause();
            //记录正常时间
            nowVideoLong = playControll.getNowVideoLong();
            Logger.i(TAG, "play___nowVideoLong=====" + nowVideoLong);
        }
        // isPlay is set before the url check, so onStop and onDestroy treat the page as having
        // played even when the url was empty.
        isPlay = true;
        if (TextUtils.isEmpty(videoUrl)) {//链接是空的
            errorStatistics(1004);
            DialogUtils.getInstance().showToast(this, "该视频不存在,错误1004");
            setControllVisible(View.INVISIBLE, View.VISIBLE);
            return;
        }
        try {
            // isBack stops loading once the back key was pressed; with a null player nothing is
            // loaded and no error is shown.
            if (!ValidateUtils.isNullStr(mMediaPlayer) && !isBack) {
                Logger.d(TAG, "XRG_url====" + videoUrl);
                Uri uri = Uri.parse(videoUrl);
                mMediaPlayer.setDataSource(this, uri);
                if (!ValidateUtils.isNullStr(holder)) {
                    mMediaPlayer.setDisplay(holder);
                }
                // 播放时保持屏幕常亮
                mMediaPlayer.setScreenOnWhilePlaying(true);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnInfoListener(this);
                mMediaPlayer.setOnSeekCompleteListener(this);
                mMediaPlayer.setOnBufferingUpdateListener(this);//获取当前缓冲百分比
                //开始加载
                mMediaPlayer.prepareAsync();
                //设置声音
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            fail();
        } catch (SecurityException e) {
            e.printStackTrace();
            fail();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            fail();
        } catch (IOException e) {
            e.printStackTrace();
            fail();
        }
    }

    // 播放失败调用方法
    private void fail() {
        errorStatistics(1005);
        DialogUtils.getInstance().showToast(this, "播放失败");
        setControllVisible(View.INVISIBLE, View.VISIBLE);
    }

    /** ------------------播放错误统计--------------------*/
    private void errorStatistics(int errorCode) {
        // The info string joins uid, course id, episode name and id, the code and the app version
        // with underscores, e.g. userId_42_courseId_7_videoName_Intro_videoId_3_code_1004_version_
        // followed by the version name.
        isPlayError = true;
        String version = UpdateVersion.getCurrentVersionName(this);
        Map<String, String> map = new HashMap<>();
        String info = "userId_" + UserUtils.getInstance().getUid() + "_courseId_" + courseId +
                "_videoName_" + videoName + "_videoId_" + videoId + "_code_" +
                errorCode + "_version_" + version;
        map.put("info", info);
        MobclickAgent.onEvent(this, "playError_id", map);
    }

    /**
     * 关闭播放器
     */
    private void closePlayer() {
        // With no player there is nothing to stop, and the saved position is left unchanged.
        if (mMediaPlayer == null) {
            System.gc();
            return;
        }
        // The controller's position is read before the player is torn down so a later restart can
        // seek back to it.
        if (playControll != null) {
            playControll.removeMessage();
            Logger.i("XRRG", "closePlayer");
            playControll.pause();
            nowVideoLong = playControll.getCurPosition();
        }
        if (!ValidateUtils.isNullStr(mMediaPlayer)) {
            // stop, reset and release run in that order and the field is nulled, so getMediaPlayer
            // builds a new instance next time.
            mMediaPlayer.stop(); // 停止
            mMediaPlayer.reset(); // 重置
            mMediaPlayer.release(); // 释放
            mMediaPlayer = null;
        }
        System.gc();
    }

    /**
     * 设置列表的点击事件
     */
    private void setItemClickVisible() {
        // In landscape the selection button stays available and in portrait it is hidden; the list
        // itself always closes when a new episode starts.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//水平状态
            selectionBtn.setVisibility(View.VISIBLE);
        } else {
            selectionBtn.setVisibility(View.GONE);
        }
        selectionListView.setVisibility(View.GONE);
    }

    // 获取点击item的所有数据
    private void getItemClickInfo(Intent data) {
        videoName = data.getStringExtra("VIDEO_NAME");
        videoUrl = data.getStringExtra("videoUrl");
        // A missing videoId extra becomes "0"; the int is turned into a string for the recorder
        // and the reports.
        videoId = data.getIntExtra("videoId", 0) + "";
        //重置录制
        MyRecordVideoConfigManager.getInstance().removeHandler();
        MyRecordVideoConfigManager.getInstance().setContext(this);
        MyRecordVideoConfigManager.getInstance().setCourseId(courseId);
        MyRecordVideoConfigManager.getInstance().setVideoId(videoId);
        MyRecordVideoConfigManager.getInstance().setSubmitKey();
        MyRecordVideoConfigManager.getInstance().myScheduledThread(0);
        // Picking a row other than the fragment's recorded position resets nowVideoLong so the new
        // episode does not inherit the old seek point; replaying the same row keeps it.
        int position = data.getIntExtra("position", 0);
        if (!ValidateUtils.isNullStr(detDirFg)) {//fragment不为空
            Logger.i(TAG, "getItemClickInfo() called with: position = [" + position + "]");
            Logger.i(TAG, "getItemClickInfo() called with: detDirFg.getMPosition = [" + detDirFg.getMPosition() + "]");
            if (position != detDirFg.getMPosition()) {
                nowVideoLong = 0;
            }
        }
        // Start time for the stay duration in the next stall report.
        enter_time = System.currentTimeMillis();
    }

    /**==========================实现监听接口=========================*/
    //===================================准备阶段start=======================================//
    // surfaceView创建完成开始播放
    public void surfaceCreated(SurfaceHolder holder) {
        // The first episode starts here once the surface exists, because setStartPlay skipped play
        // while isFirst was set.
        play(videoUrl);
    }

    //surface改变
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    //surface销毁
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * 准备完成，开始播放
     */
    public void onPrepared(MediaPlayer mp) {//初始化完成
        //设置播放img不显示
        detailPlayImg.setVisibility(View.INVISIBLE);
        playControll.playStatus();
        if (mMediaPlayer != null) {
            // Starts unless the back key was pressed, though a restart after isStop always plays.
            if (isBack == false || isStop == true) {//不是点击的返回键或者释放资源后重新播放
                //设置mediaPlayer
                playControll.setMediaPlayer(mMediaPlayer);
                Logger.i(TAG, "onPrepared___isStop" + isStop);
                if (isStop) {//释放资源后
                    // After a stop or a network loss, playback resumes from the position saved by
                    // closePlayer or the handler.
                    mMediaPlayer.seekTo(nowVideoLong);//跳转到之前的位置
                }
                isStop = false;
                mMediaPlayer.start();//播放
                //获取总长度
                allVideoLong = mMediaPlayer.getDuration();
                playControll.setTotalLength(allVideoLong);
            }
        }
        //已播放
        isAlreadyPlay = true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    //===================================准备阶段end=======================================//

    //===================================播放阶段start=======================================//
    //播放完成
    public void onCompletion(MediaPlayer mp) {
        // Completion marks the episode as fully watched, so playNext reports its full length.
        isStudy = true;
        continuedPlay();
    }

    /**
     * 连续播放下一集
     */
    private void continuedPlay() {
        // Removing a pending 8 message first means repeated next presses within 200 ms advance
        // only one episode.
        handler.removeMessages(HANDLER_NEXT);
        progressSPDialog = DialogUtils.getInstance().startProgressDialog(progressSPDialog,
                this,
                detailSurfaceView, detailTop);//显示加载框
        handler.sendEmptyMessageDelayed(HANDLER_NEXT, 200);//延迟200ms
    }

    /**
     * 视频播放出错时被调用
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The error is logged as code 1005, the loading dialog closed, the player released and the
        // idle controls shown.
        errorStatistics(1005);
        progressSPDialog = DialogUtils.getInstance().stopProgressDialog(progressSPDialog);
        DialogUtils.getInstance().showToast(this, "视频停止播放,错误1005");
        closePlayer();
        setControllVisible(View.INVISIBLE, View.VISIBLE);
        return false;
    }

    //发生特定的消息或中媒体播放的信息处理时被调用
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_END://缓冲结束
                Logger.i(TAG, "percent____MEDIA_INFO_BUFFERING_END");
                // Marks that buffering recovered, so a pending stall check (message 6) adds no
                // count.
                mCaton = true;
                allVideoLong = mMediaPlayer.getDuration();
                progressSPDialog = DialogUtils.getInstance().stopProgressDialog(progressSPDialog);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START://开始缓冲
                Logger.i(TAG, "percent____MEDIA_INFO_BUFFERING_START");
                // A new stall starts uncounted, so its check (message 6) can count it.
                mCaton = false;
                if (mMediaPlayer != null) {
                    // Saving the position at each buffering start gives a resume point if the
                    // network then drops.
                    nowVideoLong = mMediaPlayer.getCurrentPosition();
                    Logger.i(TAG, "percent____nowVideoLong===" + nowVideoLong);
                }
                // Offline buffering shows no dialog and schedules no stall check; the network
                // receiver handles that case.
                if (!NetUtils.getInstance().checkNet(PengClassApplication.getInstance())) {//无网
                    return false;
                }
                progressSPDialog = DialogUtils.getInstance().startProgressDialog(progressSPDialog,
                        this,
                        detailSurfaceView, detailTop);//设置对话
                // If no buffering end has been seen when this arrives 1500 ms later, message 6
                // counts a stall.
                handler.sendEmptyMessageDelayed(HANDLER_CATON, 1500);
                break;
        }
        return false;
    }

    /**==========================点击查看==========================*/
    //缓冲进度更新
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        //percent代表缓冲的进度，
        Logger.i(TAG, "percent____" + percent);
        // Progress above 5 percent closes the loading dialog even before buffering formally ends.
        if (percent > 5) {
            progressSPDialog = DialogUtils.getInstance().stopProgressDialog(progressSPDialog);
        }
    }

    //退出全屏

    @Override
    public void onReturnListener() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    //下一个

    @Override
    public void onNextListener() {
        continuedPlay();
    }

    //设置点击事件

    @Override
    public void onBarClickListener() {
        // isShow toggles the controller's progress widgets; the selection list is closed either
        // way.
        if (!isShow) {//显示
            playControll.showProgressWidget();
            if (selectionListView != null) {
                selectionListView.setVisibility(View.GONE);
            }
            isShow = true;
        } else {//隐藏
            playControll.hiddenProgressWidget();
            if (selectionListView != null) {
                selectionListView.setVisibility(View.GONE);
            }
            isShow = false;
        }
    }

    //修改快进速度信息
    private void onVideoSpeed(float distanceX) {
        // Positive distanceX means the finger moved left, which rewinds, and negative
        // fast-forwards; nothing happens before the first prepare or without a player.
        if (isAlreadyPlay && distanceX > 0) {//左滑,回溯
            if (mMediaPlayer != null) {
                playControll.fastBackwardVideoTouch();
            }
        } else if (isAlreadyPlay && distanceX < 0) {//右滑，快进
            if (mMediaPlayer != null) {
                playControll.fastForwardVideoTouch();
            }
        }
    }

    /**
     * 下一集
     */
    private void playNext() {
        // Without course data there is no episode list to advance through.
        if (ValidateUtils.isNullStr(courseBean)) {//如果当前课程为空，则退出
            return;
        }
        // closePlayer saves the current position first, so the report has the seconds watched.
        closePlayer();
        long lastTime = allVideoLong - nowVideoLong;
        if (allVideoLong != 0) {//上报观看进度
            if (lastTime >= 2000 && !isStudy) {//未看完
                afterWatch(videoId, nowVideoLong / 1000, isStudy);
            } else {//已看完
                afterWatch(videoId, allVideoLong / 1000, isStudy);
            }
        }
        //控制播放
        if (!ValidateUtils.isNullStr(detDirFg)) {
            //获取下一个位置
            int current_pos = detDirFg.getCurPosition();
            int next_Position = current_pos + 1;
            Logger.d(TAG, "next_Position===" + next_Position);
            List<VideoBean> coursewareDtos = courseBean.getCoursewareDtos();//课程集合
            if (coursewareDtos != null && next_Position < coursewareDtos.size()) {//播放
                //卡顿统计
                catonStatistics();
                allVideoLong = 0;
                nowVideoLong = 0;
                playNum++;//播放次数累加
                isStudy = false;
                if (!ValidateUtils.isNullStr(detDirFg)) {
                    // The next episode plays through the directory fragment's item click handling,
                    // not through a direct call here.
                    detDirFg.itemClick(next_Position, false);// 点击目录事件
                }
            } else if (coursewareDtos == null || next_Position >= coursewareDtos.size()) {//当前播放为最后一集
                progressSPDialog = DialogUtils.getInstance().stopProgressDialog(progressSPDialog);
                DialogUtils.getInstance().showToast(this, "播放结束");
                setControllVisible(View.INVISIBLE, View.VISIBLE);
            }
        }
    }

    /**================================== 卡顿统计============================**/
    private void catonStatistics() {
        out_time = System.currentTimeMillis();
        // Example: 45 s gives "45s"; 150000 ms is 150 s, so it is recomputed as 2.5 minutes and
        // formatted as "2.50m".
        stay_time = (out_time - enter_time) / 1000;
        Map<String, String> map = new HashMap<String, String>();
        String time;
        if (stay_time < 60) {
            time = stay_time + "s";
        } else {
            stay_time = (float) ((out_time - enter_time) / 60000.0);
            DecimalFormat df = new DecimalFormat("##0.00");
            time = df.format(stay_time) + "m";
        }
        // One is taken off the stall count before reporting, floored at zero, so 3 stalls report
        // as 2 and 0 stays 0.
        caton_count--;
        if (caton_count < 0) {
            caton_count = 0;
        }
        String userId = UserUtils.getInstance().getUid();
        String version = UpdateVersion.getCurrentVersionName(this);
        String info = "stay_time_" + time + "_userId_" + userId + "_courseId_" + courseId +
                "_videoName_" + videoName + "_videoId_" + videoId + "_version_" + version +
                "_catonCount_" + caton_count;
        map.put("caton_info", info + "次");
        MobclickAgent.onEvent(this, "caton_id", map);
        // Resetting the start time and counters makes the next report cover only what follows.
        enter_time = out_time;
        caton_count = 0;
        mCaton = false;
    }

    /**
     * 手势监听，左右滑动快进快退
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float mOldX = 0;
            if (!ValidateUtils.isNullStr(e1)) {
                mOldX = e1.getX();
            }
            if (!ValidateUtils.isNullStr(e2)) {
                e2.getRawY();
            }
            //实例显示屏对象
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int windowWidth = dm.widthPixels;

            // While number is 0 the scroll only sorts the gesture into flag 1, 2 or 3; each later
            // scroll acts on that flag, and only the horizontal flag 3 seeks.
            if (number != 0) {
                if (flag == 1) {
                } else if (flag == 2) {
                } else if (flag == 3) {
                    onVideoSpeed(distanceX);
                }
            } else {
                if (mOldX > windowWidth * 30 / 5 && Math.abs(distanceY) > Math.abs(distanceX)) {//上下滑动
                    flag = 1;
                } else if (mOldX < windowWidth * 20 / 5 && Math.abs(distanceY) > Math.abs(distanceX)) {//上下滑动
                    flag = 2;
                } else if (Math.abs(distanceX) > Math.abs(distanceY)) {//左右滑动
                    flag = 3;
                }
            }
            number++;
            // Returning false leaves the scroll unconsumed.
            return false;
        }
    }

    /**
     * 返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before any video has prepared, a non-back key returns false early when a player exists
        // but is not playing; only the back key below sets isBack, which stops play from loading.
        if (isAlreadyPlay == false && KeyEvent.KEYCODE_BACK != event.getKeyCode()) {
            if (!ValidateUtils.isNullStr(mMediaPlayer) && !mMediaPlayer.isPlaying()) {
                return false;
            }
        }
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//返回键
            //横竖屏切换返回键，播放暂停修改
            if (Configuration.ORIENTATION_LANDSCAPE == this.getResources().getConfiguration().orientation) {//横屏状态
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            } else {//点击返回键，backObj标记
                // In portrait the back key saves position and duration for onDestroy's progress
                // report, and the default handling then finishes the activity.
                isBack = true;
                if (!ValidateUtils.isNullStr(mMediaPlayer)) {
                    nowVideoLong = mMediaPlayer.getCurrentPosition();
                    allVideoLong = mMediaPlayer.getDuration();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取视频目录
     */
    @Override
    public void onDirectoryInfo(List<VideoBean> beanList) {

    }
}
