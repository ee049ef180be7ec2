/*
 * Shows a course's videos in a list and, when one is tapped, asks the server whether the current
 * user may play it, then hands a playable address to the hosting activity. The activity must
 * implement OnGetDirectoryListener; it is cast from getActivity() and told about cancellations,
 * the highlighted row, the play Intent and dialog choices. A tap is queued on a Handler with a 200
 * ms delay, then itemClick checks network, login and the authorisation reply. An IP-style address
 * is first fed to FileUtils, whose completion callback later plays the local file. mPosition,
 * curPosition, bean, isEnd and userStatus carry state between the tap, the reply, the dialogs and
 * that callback.
 */
package com.edu.pengclass.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.edu.pengclass.PengClassApplication;
import com.edu.pengclass.R;
import com.edu.pengclass.bean.CourseBean;
import com.edu.pengclass.bean.VideoBean;
import com.edu.pengclass.config.CommonParametersConstant;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.manage.DialogManager;
import com.edu.pengclass.ui.BuyActivity;
import com.edu.pengclass.ui.LoginActivity;
import com.edu.pengclass.ui.base.BaseFragment;
import com.edu.pengclass.utils.DialogUtils;
import com.edu.pengclass.utils.FileUtils;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.NetUtils;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.UserUtils;
import com.edu.pengclass.utils.ValidateUtils;
import com.edu.pengclass.utils.adapter.VideoListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * Implements FileUtils.DownloadCompleteListener so that onM3u8Complete and onfail receive the
 * outcome of fileUtils.formatUrl.
 */
public class DetailDirectoryFragment extends BaseFragment implements FileUtils.DownloadCompleteListener {
    private final String TAG = DetailDirectoryFragment.class.getSimpleName();
    private ListView listViewVisible;
    private PullToRefreshListView listView;
    private VideoListAdapter adapter;
    private List<VideoBean> beanList = new ArrayList<>();
    private OnGetDirectoryListener listener;

    private CourseBean courseBean = null;
    private VideoBean bean = null;
    /**
     * Row whose play was last authorised, -1 until the first success; a new queued tap on this row
     * is skipped unless isClick or isEnd is true.
     */
    private int mPosition = -1;
    /**
     * Row that play reports once the FileUtils callback fires, set just before formatUrl so
     * onM3u8Complete knows which row the local file belongs to.
     */
    private int curPosition = -1;

    /**
     * 1 登录加载视频
     * 2 开通VIP
     */
    private int userStatus = -1;
    private FileUtils fileUtils = new FileUtils();
    private DialogManager dialogManager = DialogManager.getInstance();
    /**
     * Set true when a login or VIP dialog stops playback and reset to false on a successful reply;
     * while true, a tap on row mPosition is not skipped, so the row can be requested again.
     */
    public boolean isEnd = false;

    public int getMPosition() {
        return mPosition;
    }

    public int getCurPosition() {
        return curPosition;
    }

    public interface OnGetDirectoryListener {
        void onDirectoryInfo(List<VideoBean> beanList);

        void adapterUpdate(int position);

        void onItemListener(Intent intent);

        void onCancelListener();

        void onDialogListener(boolean isLogin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_list, null);
        // Throws ClassCastException if the hosting activity does not implement
        // OnGetDirectoryListener.
        listener = (OnGetDirectoryListener) getActivity();
        // Order matters: getParams fills beanList before setContent builds the adapter, and init
        // must find listViewVisible before setContent and setListener use it.
        getParams();
        init(v);
        setContent();
        setListener();
        return v;
    }

    @Override
    protected void getParams() {
        // beanList is replaced by whatever list the course's getCoursewareDtos returns.
        courseBean = (CourseBean) getArguments().getSerializable("bean");
        beanList = courseBean.getCoursewareDtos();
    }

    /**
     * Re-reads the course from the arguments and rebuilds the adapter through setContent, keeping
     * mPosition as the marked row.
     */
    public void setArgumentsParams() {
        courseBean = (CourseBean) getArguments().getSerializable("bean");
        Logger.i(TAG, "setArgumentsParams__courseBean====" + courseBean.toString());
        beanList = courseBean.getCoursewareDtos();
        Logger.i(TAG, "setArgumentsParams__beanList====" + beanList.toString());
        setContent();
    }

    /**
     * Same as the no-argument form but takes the course directly instead of from the arguments.
     */
    public void setArgumentsParams(CourseBean courseBean) {
        this.courseBean = courseBean;
        Logger.i(TAG, "setArgumentsParams__courseBean====" + courseBean.toString());
        beanList = this.courseBean.getCoursewareDtos();
        Logger.i(TAG, "setArgumentsParams__beanList====" + beanList.toString());
        setContent();
    }

    @Override
    protected void init(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.fragment_list);
        listViewVisible = (ListView) v.findViewById(R.id.fragment_listview);
        // Only the plain ListView is used; the pull-to-refresh list from the same layout stays
        // hidden.
        listView.setVisibility(View.GONE);
        listViewVisible.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setContent() {
        // listener is still null if setArgumentsParams runs before onCreateView, so it is fetched
        // here as well.
        if (listener == null) {
            listener = (OnGetDirectoryListener) getActivity();
        }
        adapter = null;
        // A new adapter each time; mPosition is passed so the previously authorised row stays
        // marked.
        adapter = new VideoListAdapter(beanList);
        adapter.setMPosition(mPosition);
        Logger.i(TAG, "adapter" + adapter.toString() + "===mPosition===" + mPosition);
        // The adapter is attached only while the activity is alive and the list view exists;
        // otherwise the field is replaced but the screen is unchanged.
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                if (listViewVisible != null) {
                    listViewVisible.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    protected void setListener() {
        listViewVisible.setOnItemClickListener(clickListener);
    }

    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Drops any tap still waiting, so of several taps within 200 ms only the last is
            // handled.
            handler.removeMessages(HANDLER_ITEM_CLICK);
            // The message is kept in msg so sendHandler can post the same tap again.
            msg = new Message();
            msg.what = HANDLER_ITEM_CLICK;
            msg.obj = position;
            // Without the permission the message is built and stored but not sent.
            boolean isWriteStorage = FileUtils.checkWritePermissions(getActivity(), 3);
            //只有拥有存储写权限时才处理点击
            if (isWriteStorage) {
                handler.sendMessageDelayed(msg, 200);//0.2s
            }
        }
    };
    private final int HANDLER_ITEM_CLICK = 1;
    private Message msg;

    /**
     * Posts the last stored tap with the same 200 ms delay; msg is set only after a row has been
     * tapped.
     */
    public void sendHandler() {
        handler.sendMessageDelayed(msg, 200);//0.2s
    }

    /**
     * Tells the adapter which row is playing; does nothing before setContent has created the
     * adapter.
     */
    public void notifyPlay(int position) {
        if (ValidateUtils.isNullStr(adapter)) {
            return;
        }
        adapter.notify(position);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; delivers queued taps to
     * itemClick with isClick false.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_ITEM_CLICK) {
                int position = (int) msg.obj;
                itemClick(position, false);
            }
        }
    };

    /**
     * isClick true forces a request even for the row already playing. Example: with mPosition 2, a
     * queued tap on row 2 returns at once unless isEnd is true, while itemClick(2, true) asks the
     * server again.
     */
    public synchronized void itemClick(int position,boolean isClick) {
        Logger.d(TAG, "position==" + position + " mPosition==" + mPosition + " isEnd==" + isEnd);
        boolean isConnect = NetUtils.getInstance().checkNet(PengClassApplication.getInstance());
        // Without network, and while the activity is alive, a toast is shown, the activity is told
        // to cancel and no request is made.
        if (!isConnect && getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.error_no_net));
            listener.onCancelListener();
            return;
        }
        if (mPosition == position && !isClick && !isEnd) {
            return;
        }
        // bean keeps its previous value if no adapter exists yet.
        if (adapter != null) {
            bean = adapter.getItem(position);
        }
        if (ValidateUtils.isNullStr(bean)) {
            return;
        }
        if (ValidateUtils.isNullStr(courseBean)) {
            return;
        }
        String uid = UserUtils.getInstance().getUid();
        // A video whose free flag is not 0 needs login, and a uid of "0" counts as logged out;
        // userStatus 1 makes the dialog buttons open the login screen.
        if (bean.getFree() != 0 && "0".equals(uid)) {
            userStatus = 1;
            listener.onCancelListener();
            isEnd = true;
            dialogManager.setDialog(getActivity(), dialogManager.WHAT_STATUS,
                    "示例学堂付费课程，请<font color=#fd9544>登录</font>后观看", null, dialogOnClickListener);
            return;
        }

        String couresId = courseBean.getCourseId();                //课程id
        String watchId = "" + bean.getId();
        String host = CommonParametersConstant.host;
        // The current time in milliseconds goes into the URL along with course, video, user and
        // host.
        long time = System.currentTimeMillis();
        String strTime = time + "";
        // The argument order must match the placeholders in PortConstant.authPlay.
        String url = String.format(PortConstant.authPlay, "http://api-course.example", couresId, watchId, uid, host, strTime);
        // Empty body: all request data travels in the URL.
        HashMap<String, String> params = new HashMap<>();
        NetRequest.okHttp3Post(new ResponseCallback<RequestEntity<String>>() {
            @Override
            public void onResponseSuccess(String tag, RequestEntity<String> requestEntity) {
                if (ValidateUtils.isNullStr(requestEntity)) return;
                String msg = requestEntity.getMsg();

                Logger.i("DetailDirectoryFragment", "msg______" + msg);
                // Only three reply texts are handled; any other message does nothing, leaving the
                // list and listener as they were.
                switch (msg) {
                    case "视频地址获取失败，请稍后重试":
                        DialogUtils.getInstance().showToast(getActivity(), msg);
                        break;
                    // userStatus 2 makes the dialog buttons open the purchase screen instead of
                    // login.
                    case "用户不是VIP":
                        userStatus = 2;
                        isEnd = true;
                        listener.onCancelListener();
                        dialogManager.setDialog(getActivity(), dialogManager.WHAT_VIP_PLAY,
                                "示例学堂付费课程，<font color=#fd9544>开通VIP</font>后观看", null, dialogOnClickListener);
                        break;
                    case "成功": {
                        String result = requestEntity.getResult();
                        if (ValidateUtils.isNullStr(result)) return;
                        // A later tap may have replaced bean; this reply is for the item at position.
                        bean = adapter.getItem(position);
                        notifyPlay(position);
                        listener.adapterUpdate(position);

                        // An IP-style address goes through fileUtils first and is played from the
                        // local file in onM3u8Complete; any other address is played directly.
                        boolean isIP = NetUtils.getInstance().isIpUrl(result);
                        Logger.d(TAG, "playUrl===" + result);
                        Logger.d(TAG, "isIP====" + isIP);
                        // Set before formatUrl so the completion callback reports this row.
                        curPosition = position;
                        if (isIP) {
                            fileUtils.setDownloadCompleteListener(DetailDirectoryFragment.this);
                            fileUtils.formatUrl(result);
                        } else {
                            Logger.d(TAG, "mPosition==" + mPosition + "___position===" + position + "___isClick==" + isClick);
                            play(bean, position, Uri.parse(result));
                        }
                        // Clears the dialog state and records this row as playing, so a repeated
                        // queued tap on it is skipped.
                        isEnd = false;
                        mPosition = position;
                        break;
                    }
                }
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {
                if (getActivity() != null) {
                    DialogUtils.getInstance().showToast(getActivity(), getString(R.string.requestError));
                }
                // The activity is told to cancel even if the fragment is detached, because
                // listener keeps its reference.
                listener.onCancelListener();
            }
        }, url, params);
    }

    /**
     * Button handling depends on userStatus from the last refusal: 1 after the login dialog, 2
     * after the VIP dialog.
     */
    private DialogManager.DialogOnClickListener dialogOnClickListener = new DialogManager.DialogOnClickListener() {
        @Override
        public void onOkClick() {
        }

        @Override
        public void onCancelClick() {
            // Both refusals report false to the activity; a userStatus of -1 does nothing.
            switch (userStatus) {
                case 1://登录
                    listener.onDialogListener(false);
                    break;
                case 2://开通Vip
                    listener.onDialogListener(false);
                    break;
            }
        }

        @Override
        public void onLoginClick() {
            // Dismisses first, then opens the matching screen and reports true to the activity.
            dialogManager.dismiss();
            switch (userStatus) {
                case 1://登录
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    listener.onDialogListener(true);
                    break;
                case 2://开通Vip
                    startActivity(new Intent(getActivity(), BuyActivity.class));
                    listener.onDialogListener(true);
                    break;
            }
        }
    };

    /**
     * Builds the Intent the activity uses to start playback; if bean is null, only the position is
     * sent.
     */
    private void play(VideoBean bean, int position, Uri playUri) {
        Intent intent = new Intent();
        if (!ValidateUtils.isNullStr(bean)) {
            intent.putExtra("VIDEO_NAME", bean.getName());
            intent.putExtra("videoUrl", playUri.toString());
            intent.putExtra("videoId", bean.getId());
        }
        intent.putExtra("position", position);
        listener.onItemListener(intent);
    }

    @Override
    public void onM3u8Complete(File file, String playUrl) {
        Logger.d(TAG, "onM3U8Complete");
        // Uses bean, which the authorisation reply set to the item whose address this is.
        play(bean, curPosition, Uri.fromFile(file));
    }

    /**
     * Marks a row as watched in the adapter; ignored before the adapter exists.
     */
    public void setPlayStatus(int position) {
        if (!ValidateUtils.isNullStr(adapter)) {
            adapter.setWatch(position);
        }
    }

    @Override
    public void onfail(Exception e) {

    }
}
