/*
 * Feeds a list of ClassifyBean entries into an Android list or grid view, one include_classify row
 * per entry showing the entry's name and an image loaded by Glide. The view calls getCount, then
 * getView for each visible position. getView either inflates a new row or reuses a recycled row's
 * ViewHolder from its tag, then fills it from getItem.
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
import com.edu.pengclass.bean.ClassifyBean;
import com.edu.pengclass.utils.ValidateUtils;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ClassifyBean> classifyBeanList;

    public CategoryAdapter(Context context, List<ClassifyBean> classifyBeanList) {
        this.classifyBeanList = classifyBeanList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A list that ValidateUtils.isNullStr flags gives a count of 0, so the view asks for no
        // rows.
        if (!ValidateUtils.isNullStr(classifyBeanList)) {
            return classifyBeanList.size();
        }
        return 0;
    }

    @Override
    public ClassifyBean getItem(int position) {
        if (!ValidateUtils.isNullStr(classifyBeanList)) {
            // A position at or past the end gives null instead of throwing. getView then skips
            // filling, and a recycled row keeps its old contents.
            if (classifyBeanList.size() > position) {
                return classifyBeanList.get(position);
            }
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
            // Inflated with a null root, so the layout's own root layout attributes are not
            // applied against the parent. The holder is built only here and stored in the tag, so
            // later calls for a recycled row skip findViewById.
            convertView = inflater.inflate(R.layout.include_classify, null);
            //查找控件
            holder.classifyTxt = (TextView) convertView.findViewById(R.id.classifyTxt);
            holder.classifyImg = (ImageView) convertView.findViewById(R.id.classifyImg);
            //缓存数据
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //获取数据
        ClassifyBean bean = getItem(position);
        //赋值
        if (!ValidateUtils.isNullStr(bean)) {
            String imgUrl = bean.getImgUrl();
            String name = bean.getName();
            // The same default image shows while loading and when the load fails. dontTransform
            // keeps Glide from cropping or scaling the bitmap to the view.
            Glide.with(context).load(imgUrl)
                    .placeholder(R.mipmap.main_classify_def)
                    .error(R.mipmap.main_classify_def)
                    .dontTransform()
                    .into(holder.classifyImg);
            // The empty-string prefix turns a null name into the text "null" instead of passing
            // null to setText.
            holder.classifyTxt.setText("" + name);
        }
        return convertView;
    }

    //声明控件
    private class ViewHolder {
        ImageView classifyImg;
        TextView classifyTxt;
    }
}
