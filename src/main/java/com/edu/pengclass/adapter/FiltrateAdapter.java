/*
 * Adapter for one column of the filter popup: category, channel or hot-word rows. It keeps one
 * selected index. That index starts at 0 and is moved by clicks (setPosition) or by looking up an
 * id (setId). Each call redraws the list. getView colours the selected row orange on white. Other
 * rows are grey, on a transparent background in the level-1 column and on white elsewhere.
 */
package com.edu.pengclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.bean.FiltrateBean;
import com.edu.pengclass.utils.ValidateUtils;

import java.util.List;

/**
 * 筛选弹窗的列表适配器（1分类、2频道、3热词），选中行文字标橙色
 */
public class FiltrateAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<FiltrateBean> filtrateBeanList;
    /**
     * 列表级别：1分类 2频道 3热词；分类列未选中行透明底，其余白底
     */
    private int level;
    /**
     * 选中的位置，默认第0行（全部）
     */
    private int position = 0;

    /**
     * level only affects the background of rows that are not selected.
     */
    public FiltrateAdapter(Context context, List<FiltrateBean> filtrateBeanList, int level) {
        this.context = context;
        this.filtrateBeanList = filtrateBeanList;
        this.level = level;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 标记点击的行
     */
    public void setPosition(int position) {
        // No bounds check: an index outside the list leaves every row unselected until another
        // index is set.
        this.position = position;
        notifyDataSetChanged();
    }

    /**
     * 按id标记行；没有匹配的id时保留原来的位置
     */
    public void setId(int id) {
        // The first row whose id matches wins, so a repeated id always selects its earliest row.
        // If nothing matches, the selection stays where it was, yet the list is still redrawn.
        if (!ValidateUtils.isNullStr(filtrateBeanList)) {
            for (int i = 0; i < filtrateBeanList.size(); i++) {
                if (filtrateBeanList.get(i).getId() == id) {
                    position = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (!ValidateUtils.isNullStr(filtrateBeanList)) {
            return filtrateBeanList.size();
        }
        return 0;
    }

    @Override
    public FiltrateBean getItem(int position) {
        if (!ValidateUtils.isNullStr(filtrateBeanList) && filtrateBeanList.size() > position) {
            return filtrateBeanList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // One inflation per new row; recycled rows get their holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.include_filtrate_item, null);
            //查找控件
            holder.filtrateItem = convertView.findViewById(R.id.filtrate_item);
            holder.filtrateTxt = (TextView) convertView.findViewById(R.id.filtrate_textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FiltrateBean bean = getItem(i);
        // Text is set only when the bean exists. The colours below are set for every row, because
        // a recycled row may still carry the selected row's orange.
        if (!ValidateUtils.isNullStr(bean)) {
            holder.filtrateTxt.setText("" + bean.getName());
        }
        //选中状态
        if (position == i) {
            holder.filtrateTxt.setTextColor(context.getResources().getColor(R.color.base_orange));
            holder.filtrateItem.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            holder.filtrateTxt.setTextColor(context.getResources().getColor(R.color.black_grey));
            holder.filtrateItem.setBackgroundColor(context.getResources().getColor(
                    level == 1 ? R.color.transparent : android.R.color.white));
        }
        return convertView;
    }

    private class ViewHolder {
        View filtrateItem;
        TextView filtrateTxt;
    }
}
