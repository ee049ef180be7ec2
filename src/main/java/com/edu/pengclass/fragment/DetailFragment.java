/*
 * Shows a course's title, like count and HTML summary from the CourseBean stored under "bean" in
 * the arguments. onCreateView reads the arguments, finds the text views, then fills them, and
 * setSupport adds one to the shown like count without touching the bean.
 */
package com.edu.pengclass.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.bean.CourseBean;
import com.edu.pengclass.ui.base.BaseFragment;
import com.edu.pengclass.utils.ValidateUtils;

public class DetailFragment extends BaseFragment implements View.OnClickListener {
    private TextView detailTitle;
    private TextView detailWatch, detailLove;
    private int loveCnt;
    private TextView detail_content;

    private CourseBean courseBean;

    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the activity as the Context, taken after super.onAttach has attached the fragment.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail, null);
        getParams();
        init(v);
        setContent();
        setListener();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void getParams() {
        courseBean = (CourseBean) getArguments().getSerializable("bean");
    }

    @Override
    protected void init(View v) {
        detailTitle = (TextView) v.findViewById(R.id.detailTitle);
        detailWatch = (TextView) v.findViewById(R.id.detailWatch);
        detailLove = (TextView) v.findViewById(R.id.detailLove);

        detail_content = (TextView) v.findViewById(R.id.detail_content);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void setContent() {
        if (courseBean != null) {
            String title = courseBean.getCourseName();
            if (!ValidateUtils.isNullStr(title))
                detailTitle.setText(title);
            courseBean.getWatchCount();
            loveCnt = courseBean.getLikeCount();
            // A negative like count from the bean shows as 0, so -3 becomes "点赞：0次".
            if (loveCnt <= 0) {
                loveCnt = 0;
            }
            // The watch-count view is always hidden when a course is present.
            detailWatch.setVisibility(View.GONE);
            detailLove.setText("点赞：" + loveCnt + "次");
            String content = courseBean.getCourseSummary();
            // A missing summary shows as empty text rather than passing null to Html.fromHtml.
            detail_content.setText(Html.fromHtml(content == null ? "" : content));

        }
    }

    @Override
    public void onClick(View v) {
    }

    public CourseBean getCourseBean() {
        return courseBean;
    }

    /**
     * Replaces the course but does not refresh the views; setContent must run for the change to
     * show.
     */
    public void setCourseBean(CourseBean courseBean) {
        this.courseBean = courseBean;
    }

    /**
     * Raises only the count on screen; courseBean keeps its like count. Needs onCreateView to have
     * run so detailLove exists. Example: 5 becomes 6.
     */
    public void setSupport() {
        loveCnt++;
        detailLove.setText("点赞：" + loveCnt + "次");
    }
}
