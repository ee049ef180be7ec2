/*
 * Paged list of the current user's courses, filtered by the learn state passed in the "statusWhat"
 * argument, shown in a pull-to-refresh list that works in both directions. onCreateView calls
 * getParams before setContent because the first request needs userId and learnState. updateData
 * checks the network, shows a spinner and calls request; the callback then either replaces or
 * appends to beanList, depending on the isDown flag set by the refresh listener. page, total and
 * isDown are shared between the refresh listener and the request callback. Tapping a row opens
 * DetailActivity with that course's id.
 */
package com.edu.pengclass.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.adapter.CourseListAdapter;
import com.edu.pengclass.bean.CourseBean;
import com.edu.pengclass.config.CommonParametersConstant;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.ui.DetailActivity;
import com.edu.pengclass.ui.base.BaseFragment;
import com.edu.pengclass.utils.DialogUtils;
import com.edu.pengclass.utils.NetUtils;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.UserUtils;
import com.edu.pengclass.utils.ValidateUtils;
import com.edu.pengclass.view.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Description: 我的学习列表界面
 */

public class MyStudyFragment extends BaseFragment {
    public static final int STATE_UNSTUDY = 0;//未学完
    public static final int STATE_STUDIED = 1;//已学完
    /**
     * Stays -1 when the arguments carry no "statusWhat".
     */
    private int learnState = -1;//学习状态

    private String userId;
    private PullToRefreshListView courseList;
    private CourseListAdapter adapter;

    private TextView noNet, noContent;
    private DialogUtils dUtils = DialogUtils.getInstance();
    private NetUtils nUtil = NetUtils.getInstance();
    private Context context;
    private CustomProgressDialog progressSPDialog;

    /**
     * Never changed, so the initial load and every pull-down request offset 0.
     */
    private int index = 0;// Http请求分页参数
    private int limit = CommonParametersConstant.limit;// http请求每页条数
    /**
     * Row count reported by the server on each successful reply; pull-up compares the loaded count
     * against it to decide whether more pages exist.
     */
    private int total;
    /**
     * Page number for pull-up; the offset sent is page * limit, so with a limit of 10, page 2
     * requests offset 20.
     */
    private int page = 0;// Http请求分页参数
    /**
     * Row index the list scrolls to after an appended page arrives.
     */
    private int mPullRefreshListViewSelected = 0;
    /**
     * True while a pull-up is appending rows, false while a pull-down is replacing them.
     */
    private boolean isDown = false;// 判断上拉和下拉刷新

    /**
     * The same list instance is handed to the adapter, so notifyDataSetChanged sees every clear
     * and addAll.
     */
    List<CourseBean> beanList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The Activity serves as the context for network checks, dialogs, toasts and the adapter.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, null);

        getParams();
        init(view);
        setContent();
        setListener();

        return view;
    }

    @Override
    protected void getParams() {
        userId = UserUtils.getInstance().getUid();
        // The fragment must be created with an arguments Bundle, since getArguments() is
        // dereferenced directly.
        learnState = getArguments().getInt("statusWhat", -1);
    }

    @Override
    protected void init(View view) {
        courseList = (PullToRefreshListView) view.findViewById(R.id.fragment_list);
        courseList.setVisibility(View.VISIBLE);
        // BOTH enables pull-down to reload and pull-up to load the next page.
        courseList.setMode(PullToRefreshBase.Mode.BOTH);

        noNet = (TextView) view.findViewById(R.id.errorNoNet);
        noContent = (TextView) view.findViewById(R.id.errorNoContent);
    }

    @Override
    protected void setContent() {
        updateData(index, limit);
    }

    @Override
    protected void setListener() {
        courseList.setOnRefreshListener(refreshListener);
        courseList.setOnItemClickListener(clickListener);
    }

    public void updateData(int index, int limit) {
        // Offline, only the no-network message is shown and no request or spinner starts.
        if (nUtil.checkNet(context)) {
            noContent.setVisibility(View.GONE);
            noNet.setVisibility(View.GONE);

            progressSPDialog = dUtils.startProgressDialog(progressSPDialog, context);
            request(userId, learnState, index, limit);
        } else {
            noContent.setVisibility(View.GONE);
            noNet.setVisibility(View.VISIBLE);
        }
    }

    private void request(String userId, int learnState, int index, int limit) {
        String myCourseUrl = "https://api.example";
        // The myCourseList template is filled with the URL, userId, learnState, offset and limit.
        String url = String.format(PortConstant.myCourseList, myCourseUrl, userId, learnState,
                index, limit);

        NetRequest.okHttp3Get(new ResponseCallback<RequestEntity<CourseBean>>() {
            @Override
            public void onResponseSuccess(String response, RequestEntity<CourseBean> data) {
                // The spinner is closed on every reply before the code is checked.
                progressSPDialog = dUtils.stopProgressDialog(progressSPDialog);
                if (!ValidateUtils.isNullStr(data)) {
                    switch (data.getCode()) {
                        // Code 0 shows the requestError toast and leaves the current rows in
                        // place.
                        case 0:
                            progressSPDialog = dUtils.stopProgressDialog(progressSPDialog);
                            dUtils.showToast((Activity) context, getString(R.string.requestError));
                            courseList.onRefreshComplete();
                            break;

                        case 1:
                            noContent.setVisibility(View.GONE);
                            noNet.setVisibility(View.GONE);
                            // A pull-down clears the list so it holds only the first page, while a
                            // pull-up appends to it.
                            if (!isDown) {
                                beanList.clear();
                                beanList.removeAll(beanList);
                            }
                            total = data.getResult().getTotal();
                            beanList.addAll(data.getResult().getRows());
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                // After an append, the list scrolls to the row count held before
                                // the request, which puts the first new row at the top.
                                if (isDown) {
                                    ((ListView) courseList.getRefreshableView())
                                            .setSelectionFromTop(mPullRefreshListViewSelected, 0);
                                }
                            } else {
                                // The first successful reply creates the adapter on the shared
                                // beanList.
                                adapter = new CourseListAdapter(context, beanList, CourseListAdapter.WHAT_MY_STUDY, null);
                                courseList.setAdapter(adapter);
                            }
                            courseList.onRefreshComplete();
                            break;
                    }
                } else {
                    // A null reply while on the first page empties the list and shows the
                    // no-content message.
                    if (page == 0) {
                        if (adapter != null) {
                            if (beanList != null) {
                                beanList.removeAll(beanList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        noContent.setVisibility(View.VISIBLE);
                        noNet.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {
                progressSPDialog = dUtils.stopProgressDialog(progressSPDialog);
                courseList.onRefreshComplete();
                // A failed pull-up loaded no page, so the next one asks for the same page again.
                if (isDown) page--;
            }
        }, url);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase
            .OnRefreshListener2<ListView>() {
        // Records whether the end of the list was reached, for the delayed runnable below to read.
        boolean isMore = false;

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (nUtil.checkNet(context)) {
                isDown = false;
                // The pull-down reloads from offset 0 and resets page, and the refresh spinner is
                // closed after one second either way.
                updateData(index, limit);
                page = 0;
            } else {
                noContent.setVisibility(View.GONE);
                noNet.setVisibility(View.VISIBLE);
            }
            courseList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    courseList.onRefreshComplete();
                }
            }, 1000);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (nUtil.checkNet(context)) {
                isDown = true;
                // Once every row counted by total is loaded, no request is sent and an end-of-list
                // toast shows after the 1-second delay. Offline, the spinner is closed at once.
                if (beanList.size() >= total) {
                    isMore = true;
                } else {
                    isMore = false;

                    page++;
                    updateData(page * limit, limit);
                    // Records the row count before the new page is added, for the scroll in the
                    // request callback.
                    mPullRefreshListViewSelected = beanList.size();// 刷新之后停留的位置item
                }
                courseList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        courseList.onRefreshComplete();
                        if (isMore) {
                            dUtils.showToast((Activity) context, context.getString(R.string.is_bottom));
                        }
                    }
                }, 1000);
            } else {
                courseList.onRefreshComplete();
            }
        }
    };

    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startActivity(position);
        }
    };

    /**
     * The click position is one ahead of beanList, so position 1 opens beanList index 0.
     */
    private void startActivity(int position) {
        if (beanList != null) {
            if (beanList.size() > position - 1) {
                Intent intent = new Intent();
                CourseBean bean = beanList.get(position - 1);
                if (!ValidateUtils.isNullStr(bean)) {
                    intent.putExtra("courseId", bean.getCourseId());
                    intent.setClass(context, DetailActivity.class);
                    startActivity(intent);
                }
            }
        }
    }
}
