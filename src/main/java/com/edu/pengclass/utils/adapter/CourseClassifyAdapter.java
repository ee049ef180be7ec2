/*
 * Shows a list of CourseBean entries as include_main_course rows, each with the course name and a
 * cover image loaded by Glide. getCount and getItem read the list given to the constructor.
 * getView inflates a new row or recycles one, then fills it through the ViewHolder kept in the
 * row's tag.
 */
package com.edu.pengclass.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.pengclass.R;
import com.edu.pengclass.bean.CourseBean;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.ValidateUtils;

import java.util.List;

public class CourseClassifyAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private List<CourseBean> courseList;

    public CourseClassifyAdapter(Context context, List<CourseBean> courseList) {
        // When the check flags the context, context and inflater stay null. A new row can then not
        // be inflated in getView, so a real context has to be passed before the list is shown.
        if (!ValidateUtils.isNullStr(context)) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }
        this.courseList = courseList;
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
        if (!ValidateUtils.isNullStr(courseList)) {
            // There is no bounds check here: a position at or past size() makes List.get throw
            // IndexOutOfBoundsException rather than return null.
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
            convertView = inflater.inflate(R.layout.include_main_course, null);
            //查找控件
            holder.mainCourseName = (TextView) convertView.findViewById(R.id.mainCourseName);
            holder.mainCourseImg = (ImageView) convertView.findViewById(R.id.mainCourseImg);
            //绑定数据
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //获取数据
        CourseBean courseBean = getItem(position);
        //赋值
        if (!ValidateUtils.isNullStr(courseBean)) {
            String courseName = courseBean.getCourseName();
            String imgUrl = courseBean.getImgUrl();

            // Logs the image view's measured size. On a freshly inflated row that has not been
            // laid out yet, both values are 0.
            Logger.i("XRGG", "height == " + holder.mainCourseImg.getMeasuredHeight() + "width==" + holder.mainCourseImg.getMeasuredWidth());

            // One default drawable serves both while loading and after a failed load.
            // dontTransform leaves the image unscaled by Glide.
            Glide.with(context)
                    .load(imgUrl)
                    .placeholder(R.drawable.main_course_def)
                    .error(R.drawable.main_course_def)
                    .dontTransform()
                    .into(holder.mainCourseImg);

            // The empty-string prefix turns a null course name into the text "null".
            holder.mainCourseName.setText("" + courseName);
        }
        return convertView;
    }

    //声明控件
    private class ViewHolder {
        TextView mainCourseName;
        ImageView mainCourseImg;
    }
}
