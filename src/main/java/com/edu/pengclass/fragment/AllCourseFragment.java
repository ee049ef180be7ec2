/*
 * Screen that lists every category with a grid of its channels. setContent requests the category
 * tree by POST. On a valid reply the tree is stored and initCategory builds one block per
 * category. Tapping a channel opens SearchOrCollectActivity in course-list mode with the category
 * and channel ids. categoryList stays null until a reply succeeds. MainActivity can then call
 * setDate to retry after connectivity returns.
 */
package com.edu.pengclass.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.pengclass.PengClassApplication;
import com.edu.pengclass.R;
import com.edu.pengclass.bean.FiltrateBean;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.ui.SearchOrCollectActivity;
import com.edu.pengclass.ui.base.BaseFragment;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.NetUtils;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.ValidateUtils;
import com.edu.pengclass.view.MyHomeGridView;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 全部课程：按分类显示分类树（分类 > 频道），点击频道打开该频道的课程列表
 */
public class AllCourseFragment extends BaseFragment {
    private final String TAG = AllCourseFragment.class.getSimpleName();
    /**
     * Saved from onCreateView because ChannelAdapter, an inner class, inflates its cells with it.
     */
    private LayoutInflater inflater;
    private LinearLayout courseView;
    private TextView noNet, noContent;
    //分类树
    private List<FiltrateBean> categoryList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_all_course, null);
        getParams();
        init(view);
        setContent();
        setListener();
        return view;
    }

    /**
     * This fragment takes no arguments.
     */
    @Override
    protected void getParams() {

    }

    @Override
    protected void init(View view) {
        courseView = (LinearLayout) view.findViewById(R.id.fragmentAllCourseRl);
        noNet = (TextView) view.findViewById(R.id.errorNoNet);
        noContent = (TextView) view.findViewById(R.id.errorNoContent);
    }

    @Override
    protected void setContent() {
        getCategoryList();
    }

    @Override
    protected void setListener() {

    }

    /**
     * 分类树没有加载到时重新请求（网络恢复时由MainActivity调用）
     */
    public void setDate() {
        // Repeats the request only while no tree has been loaded, so an already-built screen is
        // not rebuilt on every network change.
        if (categoryList == null || categoryList.size() == 0) {
            getCategoryList();
        }
    }

    /**
     * 获取分类树
     */
    private void getCategoryList() {
        // Without a network, the no-network message is shown and no request is made.
        if (!NetUtils.getInstance().checkNet(PengClassApplication.getInstance())) {
            setErrorView(true, false);
            return;
        }
        // The format has one placeholder, filled with the server root address.
        String url = String.format(PortConstant.secondPagesCategoryList, "http://service.example");
        // The request needs no parameters, so an empty map is posted.
        HashMap<String, String> params = new HashMap<String, String>();
        NetRequest.okHttp3Post(new ResponseCallback<RequestEntity<List<FiltrateBean>>>() {
            @Override
            public void onResponseSuccess(String json, RequestEntity<List<FiltrateBean>> data) {
                // 页面已关闭或还没有创建视图时不显示，列表留空以便setDate重新请求
                if (getActivity() == null || getActivity().isFinishing() || courseView == null) {
                    return;
                }
                // A missing body, a code other than 1, or a null or empty result all count as no
                // content, and the tree is not stored.
                if (ValidateUtils.isNullStr(data) || 1 != data.getCode()
                        || ValidateUtils.isNullStr(data.getResult()) || data.getResult().size() == 0) {
                    setErrorView(false, true);
                    return;
                }
                // Stored before the views are built, so setDate sees a loaded tree from now on.
                categoryList = data.getResult();
                initCategory(categoryList);
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {
                // Only logs. The screen keeps whatever it showed and categoryList is unchanged, so
                // a later setDate retries if nothing was loaded yet.
                Logger.i(TAG, "getCategoryList failed " + e);
            }
        }, url, params);
    }

    private void setErrorView(boolean isNoNet, boolean isNoContent) {
        // Called from the request path, which can run before init sets these fields.
        if (noNet == null || noContent == null) {
            return;
        }
        // Passing false for both hides both messages, which initCategory does before showing
        // content.
        noNet.setVisibility(isNoNet ? View.VISIBLE : View.GONE);
        noContent.setVisibility(isNoContent ? View.VISIBLE : View.GONE);
    }

    /**
     * 每个分类一块：分类名 + 频道表格
     */
    private void initCategory(List<FiltrateBean> list) {
        setErrorView(false, false);
        // Clears any earlier blocks, so a second load replaces the list instead of appending to
        // it.
        courseView.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final FiltrateBean category = list.get(i);
            // Null entries are skipped and the remaining categories are still shown.
            if (ValidateUtils.isNullStr(category)) {
                continue;
            }
            final List<FiltrateBean> channelList = category.getInc();
            // Passing the parent with attachToRoot false gives the block the container's layout
            // params; addView attaches it below.
            View view = inflater.inflate(R.layout.include_fragment_classify, courseView, false);
            TextView name = (TextView) view.findViewById(R.id.fragmentClassifyName);
            MyHomeGridView grid = (MyHomeGridView) view.findViewById(R.id.fragmentClassifyGrid);
            name.setText("" + category.getName());
            // A category whose inc is null gets an empty grid, since ChannelAdapter reports 0
            // items.
            grid.setAdapter(new ChannelAdapter(channelList));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // category and channelList are final so this listener captures the values of
                    // this loop pass, not the last category's.
                    startCourseListActivity(category, channelList.get(position));
                }
            });
            courseView.addView(view);
        }
    }

    /**
     * 打开频道的课程列表
     */
    private void startCourseListActivity(FiltrateBean category, FiltrateBean channel) {
        // A click can arrive while the activity is finishing; starting a screen then is skipped.
        if (ValidateUtils.isNullStr(getActivity()) || getActivity().isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchOrCollectActivity.class);
        // The channel name becomes the new screen's title. currentView tells
        // SearchOrCollectActivity to load a category course list, not search or favourites.
        intent.putExtra("titleName", channel.getName());
        intent.putExtra("categoryId", category.getId());
        intent.putExtra("channelId", channel.getId());
        intent.putExtra("currentView", SearchOrCollectActivity.WHAT_COURSE_LIST);
        startActivity(intent);
    }

    /**
     * 分类下的频道表格
     */
    private class ChannelAdapter extends BaseAdapter {
        private List<FiltrateBean> channelList;

        /**
         * Keeps the category's own channel list, so each grid shows only its own channels.
         */
        ChannelAdapter(List<FiltrateBean> channelList) {
            this.channelList = channelList;
        }

        @Override
        public int getCount() {
            // Handles a category that has no channel list.
            return channelList == null ? 0 : channelList.size();
        }

        @Override
        public FiltrateBean getItem(int position) {
            return channelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their inflated layout; only the text is refreshed below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.include_all_course_classify, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.allCourseClassifyName);
            name.setText("" + getItem(position).getName());
            return convertView;
        }
    }
}
