/*
 * Fills a course ListView from a list of CourseBean. The layout is chosen once by the type given
 * to the constructor. Each row gets its title, summary rendered from HTML and a cover image loaded
 * by Glide. The my-study layout also counts each course's lessons and studied lessons. A non-empty
 * keyword makes every match in the course name orange. getView reads rows through getItem, so a
 * position past the list end leaves the row's recycled content as it was.
 */
package com.edu.pengclass.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.pengclass.R;
import com.edu.pengclass.bean.CourseBean;
import com.edu.pengclass.bean.VideoBean;
import com.edu.pengclass.utils.ValidateUtils;

import java.util.List;

/**
 * 课程列表适配器：搜索、收藏、课程列表用include_list_course；
 * 我的学习（type为WHAT_MY_STUDY）用include_list_my_study，并显示课时数和已学课时数。
 * 有关键字时，课程名中的关键字标为橙色。
 */
public class CourseListAdapter extends BaseAdapter {
    /**
     * 我的学习列表
     */
    public static final int WHAT_MY_STUDY = 10;

    private Context context;
    private LayoutInflater inflater;
    private List<CourseBean> courseList;
    /**
     * Fixed at construction, so every recycled convertView has the same layout as a new one and
     * the tag cast in getView stays valid.
     */
    private int type;
    /**
     * Compared case-sensitively with String.contains, so "java" does not mark "Java".
     */
    private String keyword;

    public CourseListAdapter(Context context, List<CourseBean> courseList, int type, String keyword) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.courseList = courseList;
        this.type = type;
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        if (!ValidateUtils.isNullStr(courseList)) {
            return courseList.size();
        }
        return 0;
    }

    @Override
    public CourseBean getItem(int position) {
        // The size check makes a position past the end return null instead of throwing; getView
        // then skips filling that row.
        if (!ValidateUtils.isNullStr(courseList) && courseList.size() > position) {
            return courseList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The my-study layout has different view ids and two extra count views, so the
            // holder's fields come from whichever layout was inflated.
            if (type == WHAT_MY_STUDY) {
                convertView = inflater.inflate(R.layout.include_list_my_study, null);
                holder.courseImg = (ImageView) convertView.findViewById(R.id.myStudyImg);
                holder.courseTitle = (TextView) convertView.findViewById(R.id.myStudyTitle);
                holder.courseInfo = (TextView) convertView.findViewById(R.id.myStudyInfo);
                holder.myStudyNum = (TextView) convertView.findViewById(R.id.myStudyNum);
                holder.myStudyStudiedNum = (TextView) convertView.findViewById(R.id.myStudyStudiedNum);
            } else {
                convertView = inflater.inflate(R.layout.include_list_course, null);
                holder.courseImg = (ImageView) convertView.findViewById(R.id.courseImg);
                holder.courseTitle = (TextView) convertView.findViewById(R.id.courseTitle);
                holder.courseInfo = (TextView) convertView.findViewById(R.id.courseInfo);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CourseBean bean = getItem(position);
        if (!ValidateUtils.isNullStr(bean)) {
            // Concatenating with "" hands markKeyword a non-null String even when the name field
            // is null.
            holder.courseTitle.setText(markKeyword("" + bean.getCourseName()));
            String summary = bean.getCourseSummary();
            // An empty summary becomes an empty string, because a row can be reused and would
            // otherwise keep the previous course's text.
            holder.courseInfo.setText(ValidateUtils.isNullStr(summary) ? "" : Html.fromHtml(summary));
            // Until the image loads, and when it fails, the default course picture is shown.
            // dontTransform keeps the image from being cropped to the view.
            Glide.with(context).load(bean.getImgUrl())
                    .placeholder(R.drawable.main_course_def)
                    .error(R.drawable.main_course_def)
                    .dontTransform()
                    .into(holder.courseImg);
            // Example: five coursewareDtos with studyStatus 1, 0, 1, 0, 0 give "共5课时" and "已学2课时".
            // A null list shows 0 and 0.
            if (type == WHAT_MY_STUDY) {
                //课时数、已学课时数
                int total = 0;
                int studied = 0;
                List<VideoBean> videoList = bean.getCoursewareDtos();
                if (!ValidateUtils.isNullStr(videoList)) {
                    total = videoList.size();
                    for (VideoBean video : videoList) {
                        if (video.getStudyStatus() == 1) {
                            studied++;
                        }
                    }
                }
                holder.myStudyNum.setText("共" + total + "课时");
                holder.myStudyStudiedNum.setText("已学" + studied + "课时");
            }
        }
        return convertView;
    }

    /**
     * 课程名中的关键字标橙色
     */
    private CharSequence markKeyword(String name) {
        // A missing keyword, or one not found in the name, returns plain text and skips HTML
        // parsing.
        if (ValidateUtils.isNullStr(keyword) || !name.contains(keyword)) {
            return name;
        }
        // String.replace wraps every match. For keyword "AB" and name "AB-AB", both copies turn
        // orange.
        return Html.fromHtml(name.replace(keyword, "<font color=#F3981C>" + keyword + "</font>"));
    }

    private class ViewHolder {
        ImageView courseImg;
        TextView courseTitle;
        TextView courseInfo;
        TextView myStudyNum;
        TextView myStudyStudiedNum;
    }
}
