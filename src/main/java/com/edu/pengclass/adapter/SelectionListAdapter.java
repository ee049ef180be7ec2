/*
 * Episode list shown during fullscreen playback. The player reports the current episode through
 * notify and finished episodes through setWatch. Each call redraws the list. Row colour comes from
 * those two states together with the server's studyStatus.
 */
package com.edu.pengclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.bean.VideoBean;
import com.edu.pengclass.utils.ValidateUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 全屏播放时的选集列表：正在播放的一集标橙色，已看完的标灰色
 */
public class SelectionListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<VideoBean> videoBeanList;
    /**
     * -1 matches no row, so nothing is orange until notify is called.
     */
    private int mPosition = -1;
    /**
     * 本次播放中看完的集
     */
    private Set<Integer> watchSet = new HashSet<>();

    /**
     * The adapter holds the caller's list, not a copy, and the watched set starts empty.
     */
    public SelectionListAdapter(Context context, List<VideoBean> videoBeanList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.videoBeanList = videoBeanList;
    }

    @Override
    public int getCount() {
        if (!ValidateUtils.isNullStr(videoBeanList)) {
            return videoBeanList.size();
        }
        return 0;
    }

    @Override
    public VideoBean getItem(int position) {
        if (!ValidateUtils.isNullStr(videoBeanList) && videoBeanList.size() > position) {
            return videoBeanList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView selectionTxt;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.include_selection, null);
            selectionTxt = (TextView) convertView.findViewById(R.id.selectionBtn);
            // Each row has a single TextView, so the tag holds the view itself instead of a holder
            // object.
            convertView.setTag(selectionTxt);
        } else {
            selectionTxt = (TextView) convertView.getTag();
        }
        VideoBean bean = getItem(position);
        if (!ValidateUtils.isNullStr(bean)) {
            selectionTxt.setText("" + bean.getName());
            int color;
            // The checks run in order, so the playing episode is orange even when it is already
            // watched. Example: mPosition 2, row 1 with studyStatus 1, row 3 in watchSet: row 2
            // orange, rows 1 and 3 grey, others white.
            if (mPosition == position) {
                color = R.color.base_orange;
            } else if (bean.getStudyStatus() == 1 || watchSet.contains(position)) {
                color = R.color.black_grey;
            } else {
                color = android.R.color.white;
            }
            selectionTxt.setTextColor(context.getResources().getColor(color));
        }
        return convertView;
    }

    /**
     * 设置正在播放的一集
     */
    public void notify(int position) {
        // Any earlier highlighted row loses orange on the redraw and falls back to grey or white.
        mPosition = position;
        notifyDataSetChanged();
    }

    /**
     * 刷新观看状态：标记该集已看完
     */
    public void setWatch(int position) {
        // Kept only for this adapter's lifetime. Being a Set, marking the same index twice has no
        // extra effect.
        watchSet.add(position);
        notifyDataSetChanged();
    }
}
