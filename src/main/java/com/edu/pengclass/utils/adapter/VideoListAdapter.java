/*
 * Lists VideoBean entries as directory rows. Each row shows the video name, a play icon when
 * getFree() is 0, and a watched or unwatched icon from getStudyStatus(). One position, mPosition,
 * is drawn in orange. Callers set it with setMPosition, which does not redraw, or with notify,
 * which redraws through notifyDataSetChanged. Rows are inflated through the application instance
 * from PengClassApplication, so the constructor takes no context.
 */
package com.edu.pengclass.utils.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.pengclass.PengClassApplication;
import com.edu.pengclass.R;
import com.edu.pengclass.bean.VideoBean;
import com.edu.pengclass.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    private List<VideoBean> videoBeanList;
    private LayoutInflater inflater = null;
    /**
     * -1 matches no row because positions start at 0, so nothing is highlighted until a position
     * is set.
     */
    private int mPosition = -1;
    private int watchPosition = -1;
    private List<Integer> positionList;

    public VideoListAdapter(List<VideoBean> videoBeanList) {
        this.videoBeanList = videoBeanList;
        this.inflater = LayoutInflater.from(PengClassApplication.getInstance());
        positionList = new ArrayList<>();
    }

    /**
     * Only stores the position. The highlight appears on the next redraw, unlike notify, which
     * also refreshes the view.
     */
    public void setMPosition(int position) {
        this.mPosition = position;
    }

    @Override
    public int getCount() {
        if (videoBeanList != null && videoBeanList.size() > 0) {
            return videoBeanList.size();
        }
        return 0;
    }

    @Override
    public VideoBean getItem(int i) {
        if (videoBeanList != null) {
            // A position at or past the end gives null, so getView skips the name and icons for
            // that row.
            if (videoBeanList != null && videoBeanList.size() > i) {
                return videoBeanList.get(i);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (null == view) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.include_directory, null);
            //查找控件
            holder.videoName = (TextView) view.findViewById(R.id.directoryTxt);
            holder.directoryWatchImg = (ImageView) view.findViewById(R.id.directoryWatchImg);
            holder.directoryPlayImg = (ImageView) view.findViewById(R.id.directoryPlayImg);
            //绑定数据
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        VideoBean bean = getItem(i);
        if (!ValidateUtils.isNullStr(bean)) {
            //赋值
            holder.videoName.setText(bean.getName());
            // A bean with getFree() 0 shows the play icon. Any other value hides it with GONE, so
            // it takes no space in the row.
            if (bean.getFree() == 0) {
                holder.directoryPlayImg.setVisibility(View.VISIBLE);
            } else {
                holder.directoryPlayImg.setVisibility(View.GONE);
            }
            // Only status 1 shows icon_watch. Every other value, including 0, shows icon_unwatch.
            if (bean.getStudyStatus() == 1) {
                holder.directoryWatchImg.setImageResource(R.mipmap.icon_watch);
            } else {
                holder.directoryWatchImg.setImageResource(R.mipmap.icon_unwatch);
            }
        }

        // Runs outside the bean check on every call, so a recycled row that was orange turns grey
        // again when it is reused for another position.
        if (mPosition == i) {
            holder.videoName.setTextColor(PengClassApplication.getInstance().getResources().getColor(R.color.base_orange));
        } else {
            holder.videoName.setTextColor(PengClassApplication.getInstance().getResources().getColor(R.color.black_grey));
        }
        return view;
    }

    private class ViewHolder {
        ImageView directoryPlayImg;
        TextView videoName;
        ImageView directoryWatchImg;
    }

    /**
     * With position 3, row 3 turns orange and the previously highlighted row turns grey after the
     * redraw.
     */
    public void notify(int position) {
        mPosition = position;
        notifyDataSetChanged();
    }

    //刷新观看状态
    public void setWatch(int position) {
        // Stores the position and redraws every row. getView takes the watch icon from each bean's
        // study status, so a bean's status must already be updated for its icon to change.
        watchPosition = position;
        notifyDataSetChanged();
    }
}
