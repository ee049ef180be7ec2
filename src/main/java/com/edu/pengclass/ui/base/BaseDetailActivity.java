/*
 * Shared base for course detail screens that play video. It holds player and view state fields
 * that subclasses fill in, and switches between a 200 dp portrait player and full-screen landscape
 * when the configuration changes. It keeps a two-tab `RadioGroup` and a two-page `ViewPager`
 * (directory at 0, details at 1) in sync. It also sends favourite, like and watch-progress
 * requests to the server. All requests share one callback, and `action_flag` is set just before
 * each request so the callback knows which UI update to apply. Subclasses must assign the view
 * fields and `courseBean` before the layout or request methods run.
 */
package com.edu.pengclass.ui.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.adapter.MyPagerAdapter;
import com.edu.pengclass.adapter.SelectionListAdapter;
import com.edu.pengclass.bean.CourseBean;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.fragment.DetailDirectoryFragment;
import com.edu.pengclass.fragment.DetailFragment;
import com.edu.pengclass.manage.DialogManager;
import com.edu.pengclass.ui.LoginActivity;
import com.edu.pengclass.utils.DialogUtils;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.ScreenUtils;
import com.edu.pengclass.utils.UserUtils;
import com.edu.pengclass.utils.ValidateUtils;
import com.edu.pengclass.view.CustomProgressDialog;
import com.edu.pengclass.view.SeekBarControllView;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * Detail界面父类
 */
public abstract class BaseDetailActivity extends BaseFragmentActivity {
    private final String TAG = BaseDetailActivity.class.getSimpleName();
    protected ImageView controllExpandScreen;


    protected RadioGroup detailBtnGroup = null;
    protected ViewPager detailPager = null;




    /**
     * 后退标识
     */
    protected final int WHAT_LEFT = 0;

    /**
     * 前进标识
     */
    protected final int WHAT_RIGHT = 1;

    /**
     * 大章节选中
     */
    protected SelectionListAdapter selectAdapter;

    /**
     * 视频管理类
     */


    protected MediaPlayer mMediaPlayer;
    /**
     * 手势的操作
     */
    protected GestureDetector mGestureDetector = null;



    /**
     * 手势
     */
    protected int number = 0;
    /**
     * `number` and `flag` are gesture counters; `endGesture` resets both to 0 when the finger
     * leaves the screen.
     */
    protected int flag = 0;


    /**
     * DialogManager
     */
    private DialogManager dialogManager = DialogManager.getInstance();

    /**
     * 动作标识 :1添加收藏,2取消收藏,3添加点赞,4取消点赞
     */
    private int action_flag = -1;


    /**
     * 是否停留
     */
    protected boolean isStop = false;

    /**
     * 进度条
     */
    protected CustomProgressDialog progressSPDialog = null;

    /**
     * 卡顿
     */
    protected final int HANDLER_CATON = 6;

    /**
     * 播放
     */
    protected final int HANDLER_PLAY = 7;

    /**
     * 下一集
     */
    protected final int HANDLER_NEXT = 8;

    /**
     * 事件上报
     */
    protected long nowVideoLong = 0;
    protected long allVideoLong = 0;
    protected boolean isStudy = false;
    protected String videoId = null;
    protected String videoUrl = null;
    protected long enter_time = 0;
    protected long out_time = 0;
    protected float stay_time = 0;
    protected int playNum = 0;


    /**
     * SurfaceView
     */
    protected SurfaceView detailSurfaceView;
    protected SurfaceHolder holder = null;


    /**
     * 是否是第一次加载
     */
    protected boolean isFirst = true;


    /**
     * 是否播放
     */
    protected boolean isPlay = false;

    /**
     * 是否转回竖屏
     */
    protected boolean isBack = false;

    /**
     * 是否横屏
     */
    protected boolean isLand = false;


    /**
     * 卡顿
     */
    protected boolean mCaton = false;


    /**
     * 控制条
     */
    protected SeekBarControllView playControll;


    /**
     * 全屏、竖屏
     */
    protected RelativeLayout detailUnPlayRl;
    protected ImageView detailPlayImg;
    protected ImageView detailPlayBacImg;
    protected ImageView controllPlayScreen;



    protected ImageView controllNextScreen;
    protected ImageView controllCycleScreen;
    protected TextView detail_collect;
    protected TextView detail_love;
    protected TextView controllTransparent;
    protected ListView selectionListView;
    protected DetailFragment detailFragment;
    protected DetailDirectoryFragment detDirFg;
    protected RelativeLayout detailTop;
    protected Button selectionBtn;
    protected CourseBean courseBean;
    private MyPagerAdapter adapter;
    /**
     * One `LayoutParams` object shared by the surface and the not-playing overlay, so both always
     * get the same size.
     */
    protected RelativeLayout.LayoutParams params;
    /**
     * `width` and `height` hold the surface's raw `LayoutParams` width and height, saved when
     * entering landscape. They may therefore be size constants such as `MATCH_PARENT` (-1) rather
     * than pixels; `setPortrait` compares them.
     */
    protected int width;
    protected int height;
    /**
     * 卡顿次数
     */
    protected int caton_count = 0;
    /**
     * 是否播放错误
     */
    protected boolean isPlayError = false;

    /**
     * 是否已经被播放
     */
    protected boolean isAlreadyPlay = false;

    /**
     * 视频名称
     */
    protected String videoName;

    /**
     * 设置横竖屏
     */
    protected void setScreen() {
        // Toggles the requested orientation: landscape asks for portrait, and anything else asks
        // for landscape. The layout itself is applied in `onConfigurationChanged` when the
        // activity handles orientation changes itself.
        if (this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 竖屏设置
     */
    public void setPortrait() {
        ScreenUtils screenUtils = ScreenUtils.getInstance();
        //true则显示状态栏
        setWindowBar(true);
        params = (RelativeLayout.LayoutParams) detailSurfaceView.getLayoutParams();


        if (width < height) {
            // Converts 200 dp to pixels with the screen density; for example, a density of 3.0
            // gives a 600 px high player at full width.
            params.height = (int) (200 * (screenUtils.getScreenDensity(this)));
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            params.height = (int) (200 * (screenUtils.getScreenDensity(this)));
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        }

        detailSurfaceView.setLayoutParams(params);
        // The overlay gets the same params so it exactly covers the surface.
        detailUnPlayRl.setLayoutParams(params);
        isLand = false;


        // Picks the portrait icon from the control bar's play state: paused shows the play icon,
        // playing shows the pause icon.
        if (!playControll.isPlay) {
            controllPlayScreen.setImageResource(R.mipmap.play);

        } else {
            controllPlayScreen.setImageResource(R.mipmap.play_pause);
        }

        controllNextScreen.setImageResource(R.mipmap.play_next);
        controllExpandScreen.setImageResource(R.mipmap.play_expand);
        // The loop button is only offered in landscape; the landscape branch of
        // `onConfigurationChanged` shows it again.
        controllCycleScreen.setVisibility(View.GONE);


        // The progress widget is re-initialised because the control bar has just changed width.
        playControll.initProgressWidget();

        detailTop.setVisibility(View.VISIBLE);
        detailBtnGroup.setVisibility(View.VISIBLE);
        detailPager.setVisibility(View.VISIBLE);
        detail_collect.setVisibility(View.VISIBLE);
        detail_love.setVisibility(View.VISIBLE);
        // Restores the portrait chrome hidden by landscape, and closes the episode selection list
        // that is only used there.
        selectionListView.setVisibility(View.GONE);


    }


    /**
     * 设置是否使用状态栏
     */
    public void setWindowBar(boolean showBar) {
        // Edits the window attributes in place: `showBar` true clears the `FLAG_FULLSCREEN` bit so
        // the status bar shows, and false sets it.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (showBar) {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
        // Clears `FLAG_FORCE_NOT_FULLSCREEN` so it cannot override the fullscreen state chosen
        // above.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * 播放单击事件
     */
    protected void playClick() {
        // Resumes at the directory fragment's current position, or at episode 0 when it reports
        // -1, meaning no history.
        if (!ValidateUtils.isNullStr(detDirFg)) {
            int curVideo = detDirFg.getCurPosition();
            //有历史记录为上次播放的视频索引,无历史记录则播放第一集
            if (curVideo == -1) {
                curVideo = 0;
            }
            detDirFg.itemClick(curVideo, true);
        }
    }

    /**
     * 播放完毕后执行
     *
     * @param videoId      视频ID
     * @param videoTime    播放时间
     * @param bCompletion
     */
    protected void afterWatch(String videoId, long videoTime, boolean bCompletion) {

        // Only a completed watch marks the current episode as watched, in both the directory
        // fragment and the selection list.
        if (bCompletion && !ValidateUtils.isNullStr(detDirFg)) {
            int cur = detDirFg.getCurPosition();
            detDirFg.setPlayStatus(cur);
            selectAdapter.setWatch(cur);
        }

        // Without a course no progress report is sent, though the watched marks above have already
        // been applied.
        if (ValidateUtils.isNullStr(courseBean)) {
            return;
        }

        String courseId = courseBean.getCourseId();
        String uid = UserUtils.getInstance().getUid();
        String timeStamp = System.currentTimeMillis() + "";


        // Fills `PortConstant.afterWatch` in this order: host, course id, video id, user id,
        // watched time, completion flag and the current time in milliseconds.
        String url = String.format(PortConstant.afterWatch, "http://api.example", courseId, videoId, uid, videoTime, bCompletion, timeStamp);

        HashMap<String, String> map = new HashMap<>();

        // -1 matches no case in `responseCallback`, so a successful progress report changes no
        // favourite or like state.
        action_flag = -1;
        NetRequest.okHttp3Post(responseCallback, url, map);

    }


    /**
     * 收藏按钮点击事件
     */
    protected void collectClick() {

        String uid = UserUtils.getInstance().getUid();

        // A null, empty or "0" uid counts as not logged in; the dialog's login button opens
        // `LoginActivity` via `dialogOnClickListener`.
        if (ValidateUtils.isNullStr(uid) || "0".equals(uid)) {
            //未登录
            dialogManager.setDialog(this, dialogManager.WHAT_STATUS, "请" + "<font color=#fd9544>" + "登录" + "</font>" + "后收藏", null, dialogOnClickListener);
        } else {
            if (ValidateUtils.isNullStr(courseBean)) {
                Logger.i(TAG, "courseBean is null");
                return;
            }
            // The course's current favourite state decides whether the request adds or removes it.
            boolean isFavored = courseBean.isFavored();
            favor(isFavored);

        }
    }

    /**
     * 收藏网络请求
     *
     * @param isFavored 是否已收藏
     */
    private void favor(boolean isFavored) {
        // Assumes `courseBean` is non-null; `collectClick` returns before calling this when it is
        // null.
        String uid = UserUtils.getInstance().getUid();
        String courseId = courseBean.getCourseId();
        String timeStamp = System.currentTimeMillis() + "";

        String url = String.format(PortConstant.favor, "http://api.example", uid, courseId, timeStamp);

        HashMap<String, String> map = new HashMap<>();


        // Both directions use the same URL: DELETE removes the favourite and POST adds it.
        // `action_flag` 2 or 1 tells the callback which result to show.
        if (isFavored) {
            //已经收藏--->取消收藏
            action_flag = 2;

            NetRequest.okHttp3Delete(responseCallback, url, map);
        } else {
            //没有收藏--->添加收藏
            action_flag = 1;

            NetRequest.okHttp3Post(responseCallback, url, map);
        }


    }

    /**
     * 点赞操作
     */
    protected void supportClick() {


        String uid = UserUtils.getInstance().getUid();

        if (ValidateUtils.isNullStr(uid) || "0".equals(uid)) {
            //未登录
            dialogManager.setDialog(this, dialogManager.WHAT_STATUS, "请" + "<font color=#fd9544>" + "登录" + "</font>" + "后点赞", null, dialogOnClickListener);
        } else {

            if (ValidateUtils.isNullStr(courseBean)) {
                Logger.i(TAG, "courseBean is null");
                return;
            }

            boolean isLiked = courseBean.isLiked();
            like(isLiked);

        }
    }

    /**
     * 点赞操作网络请求
     *
     * @param isLiked 是否已点赞
     */
    private void like(boolean isLiked) {

        String uid = UserUtils.getInstance().getUid();
        String courseId = courseBean.getCourseId();
        String timeStamp = System.currentTimeMillis() + "";

        String url = String.format(PortConstant.like, "http://api.example", uid, courseId, timeStamp);
        HashMap<String, String> map = new HashMap<>();


        // Mirrors `favor`: DELETE with flag 4 removes the like, and POST with flag 3 adds it.
        if (isLiked) {
            //已经点赞--->取消点赞
            action_flag = 4;
            NetRequest.okHttp3Delete(responseCallback, url, map);
        } else {
            //没有点赞--->添加点赞
            action_flag = 3;
            NetRequest.okHttp3Post(responseCallback, url, map);
        }

    }

    /**
     * 加载详情页ViewPager
     */
    protected void loadViewPager() {
        Logger.i(TAG, "loadViewPager");
        if (ValidateUtils.isNullStr(courseBean)) {
            Logger.i(TAG, "loadViewPager_____courseBean is null");
            return;
        }
        // 将要分页显示的View装入数组中
        ArrayList<BaseFragment> views = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", courseBean);
        // The first call creates the directory fragment; later calls only hand it the new course
        // so the existing page is reused.
        if (detDirFg == null) {
            detDirFg = new DetailDirectoryFragment();
            detDirFg.setArguments(bundle);
            // List indices 0 and 1 match the page numbers used by `changeListener` and
            // `pagerListener`.
            views.add(0, detDirFg);
        } else {
            detDirFg.setArgumentsParams(courseBean);
        }


        if (detailFragment == null) {
            detailFragment = new DetailFragment();
            detailFragment.setArguments(bundle);
            views.add(1, detailFragment);
        }
        // The adapter is built only once with this list, and offscreen limit 2 keeps both pages
        // alive while swiping.
        if (adapter == null) {
            adapter = new MyPagerAdapter(manager, views);
            detailPager.setAdapter(adapter);
            detailPager.setOffscreenPageLimit(2);
        }

    }

    /**
     * 设置是否收藏、点赞图标
     */
    protected void loadCourseInfo() {
        // Syncs the favourite icon, like icon and background image from `courseBean`, and does
        // nothing when the course is missing.
        if (ValidateUtils.isNullStr(courseBean)) {
            Logger.i(TAG, "loadCollectAndLove___courseBean is null");
            return;
        }
        setCollect(courseBean.isFavored());
        setSupport(courseBean.isLiked());
        setCourseImg();
    }

    protected void setSupport(boolean Like) {
        // Swaps the top drawable and label between the liked and not-liked resources; the text
        // colour is white in both states.
        if (Like) {
            detail_love.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.detail_love, 0, 0);
            String text = getResources().getString(R.string.loved);
            detail_love.setText(text);
            detail_love.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            detail_love.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.detail_love_no, 0, 0);
            String text = getResources().getString(R.string.love);
            detail_love.setText(text);
            detail_love.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    protected void setCollect(boolean Favor) {
        // Same pattern as `setSupport`, using the collected and not-collected resources.
        if (Favor) {
            detail_collect.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.detail_collect, 0, 0);
            String text = getResources().getString(R.string.collected);
            detail_collect.setText(text);
            detail_collect.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            detail_collect.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.detail_collect_no, 0, 0);
            String text = getResources().getString(R.string.collect);
            detail_collect.setText(text);
            detail_collect.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    protected void setCourseImg() {

        // The image URL is only logged; the background is always the fixed `bac_detail` resource.
        String imgUrl = courseBean.getImgUrl();

        Logger.i(TAG,"imgUrl===="+imgUrl);


        // Skips touching views once the activity is finishing.
        if(!isFinishing()) {
            detailPlayBacImg.setImageResource(R.mipmap.bac_detail);
        }
    }


    /**
     * 播放列表点击
     * @param current
     */
    public synchronized void itemClick(int current) {
        // Delegates to the directory fragment with false, where `playClick` passes true.
        if (!ValidateUtils.isNullStr(detDirFg)) {
            detDirFg.itemClick(current, false);
        }
    }


    /**
     * 界面点击关闭控制条
     *
     * @param visible
     * @param gone
     */
    protected void setControllVisible(int visible, int gone) {
        // Callers pass a pair of visibility values; for example, (`VISIBLE`, `GONE`) shows the
        // control bar and surface and hides the poster overlay. Passing `INVISIBLE` as `visible`
        // hides the controls during playback, and in landscape it also returns to portrait and
        // resets the seek bar.
        if (visible == View.INVISIBLE) {
            //播放视频时隐藏控制条-横屏返回竖屏
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                playControll.initSeekBar();
            }
        }
        detailPlayImg.setVisibility(gone);
        detailPlayBacImg.setVisibility(gone);
        detailUnPlayRl.setVisibility(gone);
        playControll.setVisibility(visible);
        detailSurfaceView.setVisibility(visible);
    }


    /**
     * 界面点击关闭控制条
     */
    protected void setControllVisible() {

        // Shows the play overlay over a visible surface, with the control bar and background image
        // hidden.
        detailUnPlayRl.setVisibility(View.VISIBLE);
        detailPlayImg.setVisibility(View.VISIBLE);
        detailPlayBacImg.setVisibility(View.INVISIBLE);
        playControll.setVisibility(View.INVISIBLE);
        detailSurfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Fragment切换监听
     */
    protected RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked tab to a page index, falling back to 0 for unknown ids.
            int p = 0;
            switch (checkedId) {
                case R.id.directoryBtn:// 选集
                    p = 0;
                    break;
                case R.id.detailBtn:// 详情
                    p = 1;
                    break;
                default:
                    break;
            }
            // Comparing first avoids a redundant page switch when the check came from
            // `pagerListener` after a swipe.
            if (detailPager.getCurrentItem() != p) {
                //当前索引不等于上次索引
                detailPager.setCurrentItem(p);
            }
        }
    };
    /**
     * 页面监听
     */
    protected ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Reads the pager's current item rather than `position`, then checks the matching tab
            // so swipes and tab clicks stay in step.
            int curIndex = detailPager.getCurrentItem();
            switch (curIndex) {
                case 0:// 选集
                    detailBtnGroup.check(R.id.directoryBtn);// 被选中
                    break;
                case 1:// 详情
                    detailBtnGroup.check(R.id.detailBtn);// 被选中
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * 触摸
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The gesture detector sees the event first; if it consumes it, the event is reported
            // handled and `endGesture` is skipped.
            if (mGestureDetector != null) {
                if (mGestureDetector.onTouchEvent(event))
                    return true;
            }
            // `ACTION_MASK` strips the pointer index bits so multi-touch variants compare as their
            // base action.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP://手指离开屏幕事件
                    endGesture();//手势结束
                    break;
                default:
                    break;
            }
            return false;
        }

    };

    /**
     * 手势结束
     */
    private void endGesture() {
        number = 0;
        flag = 0;
    }

    /**
     * 是否点击展开三级目录
     */
    protected boolean isShow;


    /**
     * 点击空白处收起三级目录
     */
    protected View.OnClickListener popClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The selection button toggles the episode list between shown and gone.
            switch (v.getId()) {
                case R.id.selectionBtn://三级目录


                    if (!ValidateUtils.isNullStr(selectionListView)) {
                        if (selectionListView.getVisibility() == View.VISIBLE) {
                            selectionListView.setVisibility(View.GONE);
                        } else {
                            selectionListView.setVisibility(View.VISIBLE);
                        }
                    }


                    break;

                default:
                    break;
            }
        }
    };
    /**
     * 对话框监听
     */
    private DialogManager.DialogOnClickListener dialogOnClickListener = new DialogManager.DialogOnClickListener() {
        @Override
        public void onOkClick() {

        }

        @Override
        public void onCancelClick() {


        }

        @Override
        public void onLoginClick() {
            // Marks the directory fragment as ended before leaving for login, then closes the
            // dialog and opens `LoginActivity`.
            if (detDirFg != null) {
                //停止加载
                detDirFg.isEnd = true;
            }
            dialogManager.dismiss();

            BaseDetailActivity.this.startActivity(new Intent(BaseDetailActivity.this, LoginActivity.class));

        }
    };
    /**
     * 请求后台
     */
    private ResponseCallback<RequestEntity> responseCallback = new ResponseCallback<RequestEntity>() {
        @Override
        public void onResponseSuccess(String path, RequestEntity result) {

            // Null results are ignored, and only code 1 counts as success. Updating `courseBean`
            // along with the icon means the next click sends the opposite request. Failures are
            // not acted on.
            if (ValidateUtils.isNullStr(result)) {
                return;
            }

            if (1 == result.getCode()) {
                switch (action_flag) {
                    case 1:
                        //收藏
                        courseBean.setFavored(true);

                        setCollect(true);

                        DialogUtils.getInstance().showToast(BaseDetailActivity.this, getString(R.string.collect_success));

                        break;
                    case 2:
                        //取消收藏
                        courseBean.setFavored(false);
                        setCollect(false);

                        DialogUtils.getInstance().showToast(BaseDetailActivity.this, getString(R.string.collect_cancel));
                        break;
                    case 3:
                        //点赞
                        courseBean.setLiked(true);
                        setSupport(true);

                        DialogUtils.getInstance().showToast(BaseDetailActivity.this, getString(R.string.love_success));
                        break;
                    case 4:
                        //取消点赞
                        courseBean.setLiked(false);
                        setSupport(false);

                        DialogUtils.getInstance().showToast(BaseDetailActivity.this, getString(R.string.love_cancel));
                        break;
                }
            }
        }

        @Override
        public void onResponseFailed(Call call, Exception e) {

        }
    };


    /**
     * 三级目录点击
     */
    protected AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (parent.getId()) {
                // Only the episode selection list is handled; its click position is passed on to
                // `itemClick`.
                case R.id.selection_list:
                    itemClick(position);
                    break;


            }


        }
    };

    /**
     * 设置满屏和半屏的变换
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d(TAG, "onConfigurationChanged");
        // Landscape saves the surface's previous width and height into the fields before
        // overwriting them with `MATCH_PARENT`. It then hides the status bar, switches to the
        // full-screen icon set and hides the top bar, tabs and collect/like buttons.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            setWindowBar(false);

            params = (RelativeLayout.LayoutParams) detailSurfaceView.getLayoutParams();
            width = params.width;
            height = params.height;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            detailSurfaceView.setLayoutParams(params);
            detailUnPlayRl.setLayoutParams(params);
            isLand = true;

            if (!playControll.isPlay) {
                controllPlayScreen.setImageResource(R.mipmap.play_screen);

            } else {
                controllPlayScreen.setImageResource(R.mipmap.play_pause_screen);
            }

            controllNextScreen.setImageResource(R.mipmap.play_next_screen);
            controllExpandScreen.setImageResource(R.mipmap.play_expand_screen);
            controllCycleScreen.setVisibility(View.VISIBLE);

            playControll.initProgressWidget();

            detailTop.setVisibility(View.GONE);
            detailBtnGroup.setVisibility(View.GONE);
            detail_collect.setVisibility(View.GONE);
            detail_love.setVisibility(View.GONE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            setPortrait();
        }

        // Any progress dialog is stopped after either orientation change, and the field takes back
        // the value the helper returns.
        progressSPDialog = DialogUtils.getInstance().stopProgressDialog(progressSPDialog);
    }

    /**
     * Empty overrides of the parent's abstract hooks, so concrete detail screens only override the
     * ones they need.
     */
    @Override
    protected void getPageParams() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void setContent() {

    }


}
