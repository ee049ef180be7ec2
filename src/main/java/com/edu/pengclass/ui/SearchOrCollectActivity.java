/*
 * Shows a pull-to-refresh grid of courses filled by one of three server queries, chosen by the
 * "currentView" extra: a keyword search, the signed-in user's favourites, or a course list
 * filtered by category, channel and hot-word ids. onCreate reads the extras, binds the views, sets
 * the title and loads the first page, then wires the listeners. Every load goes through
 * updateData, which checks the network and hands off to one request method. Each request's success
 * callback passes its result to parseJson, which replaces or appends rows in beanList. The page,
 * total and isUp fields are shared by the refresh listener, the filter dialog and these callbacks.
 */
package com.edu.pengclass.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.adapter.CourseListAdapter;
import com.edu.pengclass.bean.CourseBean;
import com.edu.pengclass.config.CommonParametersConstant;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.ui.base.BaseActivity;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.SharedData;
import com.edu.pengclass.utils.ValidateUtils;
import com.edu.pengclass.view.CustomProgressDialog;
import com.edu.pengclass.view.FiltrateDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 搜索、收藏、课程列表类
 */
public class SearchOrCollectActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SearchOrCollectActivity.class.getSimpleName();

    /**
     * Values of the "currentView" extra. Any other value leaves the title unset, hides the filter
     * button and makes updateData send nothing.
     */
    public static final int WHAT_SEARCH = 4;
    public static final int WHAT_COLLECT = 5;
    public static final int WHAT_COURSE_LIST = 6;

    private PullToRefreshGridView courseList;
    private TextView noNet, noContent, filtrateTxtView;

    private Context mContext = this;
    private int currentView; // 用于区分是哪个页面的数据
    private String titleName;
    private String keyword; // 关键字
    /**
     * For the three ids, -1 means not set, and requestCourseList then leaves that parameter out of
     * its request.
     */
    private int categoryId;     //分类ID
    private int channelId; //频道Id
    private int hotWordId; //关键词Id

    private int userId;
    /**
     * Offset for first-page loads. Nothing in this class changes it, so the first load, pull-down
     * reloads and filter reloads all ask from offset 0.
     */
    private int index = 0;    //起始位置
    private int limit = CommonParametersConstant.limit;    //每页记录
    /**
     * Count of pages loaded after the first one. A pull-up asks for offset page * limit, and a
     * failed pull-up takes its page back.
     */
    private int page = 0;
    /**
     * Server total from the last non-empty reply. A pull-up stops asking once beanList holds at
     * least this many rows.
     */
    private int total;
    /**
     * Row count taken just before a pull-up load, so parseJson can scroll the grid to the first
     * new row.
     */
    private int mPullRefreshListViewSelected = 0;
    /**
     * When true, parseJson appends rows and failure callbacks step page back. When false,
     * parseJson replaces the rows.
     */
    private boolean isUp = false;   //是否是上拉刷新
    private CourseListAdapter adapter;
    private List<CourseBean> beanList = new ArrayList<>();
    private CustomProgressDialog progressSPDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getPageParams();
        init();
        setContent();
        setListener();
    }

    /**
     * 得到传来的参数
     */
    @Override
    protected void getPageParams() {
        Intent intent = getIntent();
        currentView = intent.getIntExtra("currentView", WHAT_SEARCH);//区分由哪个页面过来的   默认为4
        Logger.d(TAG, "getParams: currentView = " + currentView);
        if (currentView == WHAT_SEARCH) {
            keyword = intent.getStringExtra("keyword");
        } else if (currentView == WHAT_COURSE_LIST) {
            titleName = intent.getStringExtra("titleName");
            // Ids missing from the intent default to -1, so they are left out of the course-list
            // request.
            categoryId = intent.getIntExtra("categoryId", -1);
            channelId = intent.getIntExtra("channelId", -1);
            hotWordId = intent.getIntExtra("hotWordId", -1);
        }
    }

    @Override
    protected void init() {
        courseList = (PullToRefreshGridView) findViewById(R.id.fragment_grid);
        // BOTH allows a pull-down, which reloads from the start, and a pull-up, which loads the
        // next page.
        courseList.setMode(PullToRefreshBase.Mode.BOTH);
        noNet = (TextView) findViewById(R.id.errorNoNet);
        noContent = (TextView) findViewById(R.id.errorNoContent);
        filtrateTxtView = (TextView) findViewById(R.id.filtrate_textView);
        if (currentView == WHAT_COURSE_LIST)// 如果是从课程列表进入的，则显示筛选按钮
        {
            filtrateTxtView.setVisibility(View.VISIBLE);
        }
        // Read once here, and only the favourites request uses it.
        userId = SharedData.readInt(this, "mobileuserId");
    }

    @Override
    protected void setContent() {
        if (currentView == WHAT_SEARCH)// 如果是从搜索过来的，则菜单栏显示搜索标题
        {
            setTop(R.mipmap.menubar_return, -1, getString(R.string.search));
        } else if (currentView == WHAT_COLLECT) {
            setTop(R.mipmap.menubar_return, -1, getString(R.string.my_collect));
        } else if (currentView == WHAT_COURSE_LIST) {
            setTop(R.mipmap.menubar_return, -1, titleName);
        }
        // Loads the first page at offset index (0) with limit rows. keyword is null unless the
        // screen was opened for a search.
        updateData(index, limit, keyword);
    }

    @Override
    protected void setListener() {
        courseList.setOnItemClickListener(courseClickListener);
        courseList.setOnRefreshListener(refreshListener);
        filtrateTxtView.setOnClickListener(this);
        menubarLeft.setOnClickListener(this);
    }

    // ******************************************************************事件监听·*******************************************************************
    //课程点击事件
    private AdapterView.OnItemClickListener courseClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(SearchOrCollectActivity.this, DetailActivity.class);
            // Opens the detail screen for the tapped row, passing that row's course id under
            // "courseId".
            intent.putExtra("courseId", adapter.getItem(position).getCourseId());
            startActivity(intent);
        }
    };

    // 上拉下拉监听器
    private PullToRefreshBase.OnRefreshListener2<GridView> refreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        // Set when a pull-up finds every row already loaded, so the delayed callback shows the
        // bottom-reached toast instead of loading more.
        boolean isMore = false;

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            if (netUtils.checkNet(SearchOrCollectActivity.this)) {
                isUp = false;
                updateData(index, limit, keyword);
                // page is reset so the next pull-up asks for offset limit again. The reload itself
                // uses index, not page.
                page = 0;
            } else {
                // With no network, only the no-network view is shown, and page and the current
                // rows stay as they were.
                noContent.setVisibility(View.GONE);
                noNet.setVisibility(View.VISIBLE);
            }
            // Closes the refresh indicator after one second, whether the request has answered or
            // not. The failure callbacks also close it.
            courseList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    courseList.onRefreshComplete();
                }
            }, 1000);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            if (netUtils.checkNet(SearchOrCollectActivity.this)) {
                isUp = true;
                // Example: with limit 10 and total 25, the first pull-up moves page to 1 and asks
                // for offset 10, and the next asks for offset 20. Once all 25 rows are shown, a
                // pull only gives the toast.
                if (beanList.size() >= total) {// 数据已经显示完毕，给出提醒
                    isMore = true;
                } else {
                    isMore = false;
                    page++;
                    updateData(page * limit, limit, keyword);
                    // The current size is where the new rows will start, and parseJson scrolls
                    // there after appending.
                    mPullRefreshListViewSelected = beanList.size();
                }
                courseList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        courseList.onRefreshComplete();
                        if (isMore) {
                            dialogUtil.showToast(SearchOrCollectActivity.this, getString(R.string.is_bottom));
                        }
                    }
                }, 1000);
            } else {
                // With no network, a pull-up just closes its indicator and leaves page and isUp
                // alone.
                courseList.onRefreshComplete();
            }
        }
    };
    // ******************************************************************end******************************************************************

    // ******************************************************************交互事件*******************************************************************
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filtrate_textView:// 筛选
                FiltrateDialog dialog = FiltrateDialog.createDialog(this, new FiltrateDialog.OnConfirmClickListener() {
                    @Override
                    public void onClick(int inputCategroyId, int inputChannelId, int inputHotWordId, String inputTopName) {
                        // 未变化
                        if (getCategoryId() == inputCategroyId
                                && getChannelId() == inputChannelId
                                && getHotWordId() == inputHotWordId) {
                            // Confirming the same three ids changes nothing: the rows, page and
                            // title stay as they are.
                            return;
                        }
                        setCategoryId(inputCategroyId);
                        setChannelId(inputChannelId);
                        setHotWordId(inputHotWordId);
                        progressSPDialog = dialogUtil.startProgressDialog(progressSPDialog, mContext);
                        // 改变课程列表
                        // 1.清除数据
                        if (beanList != null && beanList.size() > 0) {
                            // The list is emptied before the request so rows from the old filter
                            // never mix with the new results; the grid is told at once.
                            beanList.removeAll(beanList);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                        // 2.重新请求数据
                        page = 0;
                        // Marks this as a first-page load. parseJson then replaces the rows, and
                        // it shows the no-content view if the new filter matches nothing.
                        isUp = false;
                        updateData(index, limit, keyword);
                        // 3.更改标题栏
                        if (!ValidateUtils.isNullStr(inputTopName)) {
                            setTop(R.mipmap.menubar_return, -1, inputTopName);
                        }
                    }
                });
                // With a network, the dialog is given the current ids. Without one, only a
                // no-network toast is shown.
                if (netUtils.checkNet(this)) {
                    dialog.setData(categoryId, channelId, hotWordId);
                } else {
                    dialogUtil.showToast(this, getString(R.string.error_no_net));
                }
                break;
            case R.id.menubarLeft:
                finish();
                break;
        }
    }
    // ******************************************************************end******************************************************************

    /**
     * 从网络更新数据
     *
     * @param spage 起始位置
     * @param limit 每页个数
     */
    private void updateData(int spage, int limit, String keyword) {
        // The request is chosen by currentView, and spage and limit are passed through unchanged
        // as the offset and page size.
        if (netUtils.checkNet(this)) {
            noContent.setVisibility(View.GONE);
            noNet.setVisibility(View.GONE);
            if (currentView == WHAT_SEARCH) {
                requestSearch(spage, limit, keyword);
            } else if (currentView == WHAT_COLLECT) {
                requestCollect(userId, spage, limit);
            } else if (currentView == WHAT_COURSE_LIST) {
                requestCourseList(spage, limit);
            }
        } else {
            // Nothing is sent, so no callback would close a loading dialog opened for it.
            progressSPDialog = dialogUtil.stopProgressDialog(progressSPDialog);
            noContent.setVisibility(View.GONE);
            noNet.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only ids other than -1 are sent, followed by start and num. Example: categoryId 3, channelId
     * -1, hotWordId 7, offset 20 and limit 10 send categoryId=3, hotWordId=7, start=20, num=10.
     */
    private void requestCourseList(int spage, int limit) {
        progressSPDialog = dialogUtil.startProgressDialog(progressSPDialog, this);
        String url = String.format(PortConstant.secondPagesCourseList, "http://api.course.example");
        Map<String, String> map = new HashMap<>();
        if (-1 != categoryId)
            map.put("categoryId", categoryId + "");
        if (-1 != channelId)
            map.put("channelId", channelId + "");
        if (-1 != hotWordId)
            map.put("hotWordId", hotWordId + "");
        map.put("start", spage + "");
        map.put("num", limit + "");
        // On success, paging state and the progress dialog are handled by parseJson. On failure,
        // they are closed here, a pull-up's page is taken back, and beanList is left as it was.
        NetRequest.okHttp3Post(new ResponseCallback<RequestEntity<CourseBean>>() {
            @Override
            public void onResponseSuccess(String json, RequestEntity<CourseBean> result) {
                parseJson(result);
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {
                Log.d(TAG, "onResponseFailed: searchfail");
                progressSPDialog = dialogUtil.stopProgressDialog(progressSPDialog);
                courseList.onRefreshComplete();
                // A failed pull-up loaded no page, so the next one asks for the same page again.
                if (isUp) page--;
            }
        }, url, map);
    }

    /**
     * 请求搜索课程列表
     */
    private void requestSearch(int spage, int limit, String keyword) {
        // Pages the same way as the course list, with the keyword sent as given. Of the three
        // requests, only this one also shows a request-error toast on failure.
        progressSPDialog = dialogUtil.startProgressDialog(progressSPDialog, SearchOrCollectActivity.this);
        String url = String.format(PortConstant.allsearch, "http://api.course.example");
        Map<String, String> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("start", spage + "");
        map.put("num", limit + "");
        NetRequest.okHttp3Post(new ResponseCallback<RequestEntity<CourseBean>>() {
            @Override
            public void onResponseSuccess(String json, RequestEntity<CourseBean> result) {
                parseJson(result);
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {
                progressSPDialog = dialogUtil.stopProgressDialog(progressSPDialog);
                dialogUtil.showToast(SearchOrCollectActivity.this, getString(R.string.requestError));
                courseList.onRefreshComplete();
                // As in requestCourseList, a failed pull-up gives its page back so the same page
                // is asked for next time.
                if (isUp) page--;
            }
        }, url, map);
    }

    private void requestCollect(int userId, int start, int num) {
        progressSPDialog = dialogUtil.startProgressDialog(progressSPDialog, SearchOrCollectActivity.this);
        // Favourites use GET, with the user id, start and num formatted into the URL instead of
        // sent in a parameter map.
        String url = String.format(PortConstant.favorList, "http://api.course.example", userId, start, num);
        NetRequest.okHttp3Get(new ResponseCallback<RequestEntity<CourseBean>>() {
            @Override
            public void onResponseSuccess(String json, RequestEntity<CourseBean> result) {
                parseJson(result);
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {
                progressSPDialog = dialogUtil.stopProgressDialog(progressSPDialog);
                courseList.onRefreshComplete();
                if (isUp) page--;
            }
        }, url);
    }

    /**
     * 解析json
     */
    private void parseJson(RequestEntity<CourseBean> requestEntity) {
        // The progress dialog is closed first, on every path through this method.
        progressSPDialog = dialogUtil.stopProgressDialog(progressSPDialog);
        // If ValidateUtils.isNullStr reports the result as empty, the list is cleared and the
        // no-content view shown, whichever page was asked for.
        if (ValidateUtils.isNullStr(requestEntity)) {
            if (beanList != null) {
                beanList.removeAll(beanList);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                noContent.setVisibility(View.VISIBLE);
                noNet.setVisibility(View.GONE);
            }
            return;
        }
        // Only codes 0 and 1 are handled. Any other code leaves the list and views as they were.
        switch (requestEntity.getCode()) {
            // Code 0 shows the request-error toast and closes the refresh indicator. beanList is
            // not touched.
            case 0:
                dialogUtil.showToast((Activity) mContext, getString(R.string.requestError));
                courseList.onRefreshComplete();
                break;
            case 1:
                Log.d(TAG, "parseJson: total = " + requestEntity.getResult().getTotal());
                if (requestEntity.getResult().getTotal() > 0) {
                    noContent.setVisibility(View.GONE);
                    noNet.setVisibility(View.GONE);
                    // A first-page load replaces the rows, and a pull-up adds to the end of them.
                    if (!isUp) {
                        beanList.clear();
                        beanList.removeAll(beanList);
                    }
                    // Refreshed from every non-empty reply. onPullUpToRefresh uses it to tell when
                    // the end of the list is reached.
                    total = requestEntity.getResult().getTotal();
                    beanList.addAll(requestEntity.getResult().getRows());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        if (isUp) {
                            // GridView only gets setSelectionFromTop from AbsListView at API 21.
                            // On older devices, no scroll to the new rows is done.
                            if (Build.VERSION.SDK_INT >= 21) {
                                courseList.getRefreshableView().setSelectionFromTop(mPullRefreshListViewSelected, 0);
                            }
                        }
                    } else {
                        // The adapter is created on the first non-empty reply. Later replies
                        // change beanList and call notifyDataSetChanged on the same adapter.
                        adapter = new CourseListAdapter(mContext, beanList, -1, keyword);
                        courseList.setAdapter(adapter);
                    }
                } else { // code为1但是total <= 0，说明数据已经加载完了
                    // At page 0, an empty reply means the query found nothing, so the list is
                    // emptied and the no-content view shown. Past page 0 it means the end was
                    // passed, so only the bottom toast is shown.
                    if (page == 0) {
                        if (beanList != null) {
                            beanList.removeAll(beanList);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            noContent.setVisibility(View.VISIBLE);
                            noNet.setVisibility(View.GONE);
                        }
                    } else {
                        dialogUtil.showToast((Activity) mContext, getString(R.string.is_bottom));
                    }
                }
                break;
        }
    }

    /**
     * These setters and getters let the filter dialog's callback compare and store its choice.
     * They do not reload the list by themselves.
     */
    public void setCategoryId(int categroyId) {
        this.categoryId = categroyId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setHotWordId(int hotWordId) {
        this.hotWordId = hotWordId;
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    public int getChannelId() {
        return this.channelId;
    }

    public int getHotWordId() {
        return this.hotWordId;
    }

}
