/*
 * Shows a three-column filter dialog pinned near the top of the screen, where picking a category
 * fills the channel column and picking a channel fills the hot-word column. createDialog builds
 * and shows one shared instance; the caller then calls setData, which binds views, listeners and
 * adapters and either restores the given ids at once or first fetches the category tree over the
 * network. The columns start with one shared "all" entry of id 0, so index 0 means no filter at
 * that level. On confirm, the chosen ids and a title built from the chosen names go to
 * OnConfirmClickListener.
 */
package com.edu.pengclass.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.edu.pengclass.R;
import com.edu.pengclass.adapter.FiltrateAdapter;
import com.edu.pengclass.bean.FiltrateBean;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.ScreenUtils;
import com.edu.pengclass.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 顶部筛选弹窗 分类
 */
public class FiltrateDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "FiltrateDialog";
    /**
     * Shared current instance, so a new createDialog call closes the previous one; the dismiss
     * listener clears it.
     */
    private static FiltrateDialog filtrateDialog;
    private Context context = null;

    private ListView categroyListView;          //分类
    private ListView channelListView;           //频道
    private ListView hotWordListView;           //热词

    private FiltrateAdapter categroyAdapter;    //分类
    private FiltrateAdapter channelAdapter;     //频道
    private FiltrateAdapter hotWordAdapter;     //热词

    private Button confirmButton;               //确定
    private Button canelButton;                 //取消

    private List<FiltrateBean> categroyList = new ArrayList<>();
    private List<FiltrateBean> channelList = new ArrayList<>();
    private List<FiltrateBean> hotWordList = new ArrayList<>();
    /**
     * Single "all" row (id 0, name from R.string.all, set in setAdapter) that the lists share as
     * their first entry; the same object is reused, not copied.
     */
    private FiltrateBean filtrateBean = new FiltrateBean();
    /**
     * Scratch holder for the child list of whichever category or channel is being expanded.
     */
    private List<FiltrateBean> tempFiltrateBeans;

    //id
    private int categoryId;
    private int channelId;
    private int hotWordId;

    /**
     * Names of the current picks, combined into the confirm title; an empty string means nothing
     * picked at that level.
     */
    private String categoryName;
    private String channelName;
    private String hotwordName;
    private String titleName;
    /**
     * Indexes found by firstSetPosition to know whose child list to expand.
     */
    private int categroyPosition;
    private int channelPosition;

    /**
     * Type of the selected category; only type 1 keeps an "all" row in the hot-word column, any
     * other type leaves that column empty.
     */
    private int categoryType;

    /**
     * Keeps one shared dialog while it shows: any earlier instance is dismissed and replaced
     * before the new one is shown. When the context check fails, the previous instance (possibly null) is returned
     * and nothing is shown.
     */
    public static FiltrateDialog createDialog(Context context, OnConfirmClickListener onConfirmClickListener) {
        if (ValidateUtils.isNullStr(context)) {
            return filtrateDialog;
        }
        if (filtrateDialog != null) {
            filtrateDialog.dismiss();
            filtrateDialog = null;
        }
        filtrateDialog = new FiltrateDialog(context, onConfirmClickListener, R.style.filtrateDialogTheme);
        // Window features must be requested before content is added, so this has to precede
        // setContentView.
        filtrateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_category_list, null);
        ScreenUtils.getInstance();
        // setData looks its views up with findViewById, which only finds them once this content
        // view is set, so it has to be called after createDialog.
        filtrateDialog.setContentView(view);
        Window dialogWindow = filtrateDialog.getWindow();
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        // Pinned to the top and stretched across the width, so the y offset below is measured down
        // from the top edge, placing the dialog 48dp lower.
        dialogWindow.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
        Resources resources = context.getResources();
        attributes.y = (int) resources.getDimension(R.dimen.dp_48);
        attributes.height = (int) resources.getDimension(R.dimen.dp_360);
        filtrateDialog.setCanceledOnTouchOutside(true);
        // Once dismissed, however it is closed, the shared field lets go of it and its Activity.
        filtrateDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // dismiss can deliver onDismiss after createDialog has already stored a newer
                // instance; the identity check keeps that newer one from being cleared.
                if (filtrateDialog == dialog) {
                    filtrateDialog = null;
                }
            }
        });
        // The attributes object was edited in place; writing it back is what applies the offset
        // and height.
        dialogWindow.setAttributes(attributes);
        filtrateDialog.show();
        return filtrateDialog;
    }

    public static interface OnConfirmClickListener {
        /**
         * Any id of 0 means the "all" entry was chosen at that level.
         */
        void onClick(int categoryId, int channelId, int hotWordId, String titleName);
    }

    private OnConfirmClickListener onConfirmClickListener;

    public FiltrateDialog(Context context, OnConfirmClickListener onConfirmClickListener, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.onConfirmClickListener = onConfirmClickListener;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        categroyListView = (ListView) findViewById(R.id.category_listview);     //分类
        channelListView = (ListView) findViewById(R.id.channel_listview);       //频道
        hotWordListView = (ListView) findViewById(R.id.hotword_listview);       //热词

        confirmButton = (Button) findViewById(R.id.filtrate_confirm);           //确定
        canelButton = (Button) findViewById(R.id.filtrate_cancel);              //取消
    }

    /**
     * 设置点击事件
     */
    private void setListener() {
        canelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        //分类listview
        categroyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing a category resets both lower columns to their "all" row before new
                // children are added, so stale channels and hot words do not remain.
                categroyAdapter.setPosition(i);
                channelAdapter.setPosition(0);
                hotWordAdapter.setPosition(0);
                removeAll(channelList);
                Log.d(TAG, "onItemClick: categroyList.get(i).getType() =" + categroyList.get(i).getType());
                // Index 0 is the shared "all" row, so only i > 0 is a real category.
                if (i > 0) {
                    // A category without channels keeps only the "all" row.
                    if (!ValidateUtils.isNullStr(categroyList.get(i).getInc())) {
                        channelList.addAll(categroyList.get(i).getInc());
                    }
                    categoryId = categroyList.get(i).getId();
                    channelId = 0;                            //刷新父类，子类也刷新
                    hotWordId = 0;                            //刷新父类，子类也刷新
                    categoryName = categroyList.get(i).getName();
                    Logger.d(TAG, "onItemClick: categoryName = " + categoryName);
                    channelName = "";
                    hotwordName = "";
                    // Hot words depend on a channel, so this column goes back to just the "all"
                    // row until one is picked.
                    removeAll(hotWordList);

                } else {
                    categoryId = 0;               //点击全部时，重置Id
                    channelId = 0;                //重置Id
                    hotWordId = 0;                //重置Id
                    categoryName = context.getString(R.string.all);
                    channelName = "";
                    hotwordName = "";
                    removeAll(channelList);
                    removeAll(hotWordList);
                }
                // A category of any type other than 1 gets an empty hot-word column with no "all"
                // row; type 1 keeps the row. Example: picking a type 2 category leaves hotWordList
                // at size 0.
                if (1 != categroyList.get(i).getType()) {
                    hotWordList.clear();
                    Log.d(TAG, "onItemClick: size = " + hotWordList.size());
                } else {
                    removeAll(hotWordList);
                }
                // Remembered so the channel listener applies the same hot-word rule.
                categoryType = categroyList.get(i).getType();
                channelAdapter.notifyDataSetChanged();
                hotWordAdapter.notifyDataSetChanged();
            }
        });

        //频道listview
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a channel keeps the category but rebuilds the hot-word column: reset to
                // the "all" row, then the channel's children appended after it.
                channelAdapter.setPosition(i);
                hotWordAdapter.setPosition(0);          //每次点开新的频道，都重置热词为全部
                removeAll(hotWordList);
                Log.d(TAG, "onItemClick: channel i = " + i);
                if (i > 0) {
                    tempFiltrateBeans = channelList.get(i).getInc();
                    channelId = channelList.get(i).getId();
                    hotWordId = 0;                            //刷新父类，子类也刷新
                    channelName = channelList.get(i).getName();
                    hotwordName = "";
                    Logger.d(TAG, "onItemClick: channelId = " + channelId);
                    if (!ValidateUtils.isNullStr(tempFiltrateBeans)) {
                        hotWordList.addAll(tempFiltrateBeans);
                    } else {
                        hotWordId = 0;
                        removeAll(hotWordList);
                    }
                } else {
                    channelId = 0;               //重置Id
                    hotWordId = 0;               //重置Id
                    channelName = "";
                    hotwordName = "";
                    removeAll(hotWordList);
                }
                // Same rule as on category click: unless the category is type 1, whatever was just
                // added is dropped and the column is left empty.
                if (1 != categoryType) {
                    hotWordList.clear();
                }
                hotWordAdapter.notifyDataSetChanged();

            }
        });

        //热词listview
        hotWordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Hot words are the last level, so only the id and name change and no list is
                // rebuilt.
                hotWordAdapter.setPosition(i);
                if (i > 0) {
                    hotWordId = hotWordList.get(i).getId();
                    hotwordName = hotWordList.get(i).getName();
                } else {
                    hotWordId = 0;               //重置Id
                    hotwordName = "";
                }
            }
        });
    }

    /**
     * Empties the list and puts back the shared "all" row, so afterwards it holds exactly that one
     * entry; passing the list to its own removeAll removes every element. When
     * ValidateUtils.isNullStr accepts the list, it is left as is.
     */
    private void removeAll(List<FiltrateBean> filtrateBeanList) {
        if (ValidateUtils.isNullStr(filtrateBeanList)) return;
        filtrateBeanList.removeAll(filtrateBeanList);
        filtrateBeanList.add(filtrateBean);
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        //设置初始值为全部
        filtrateBean.setName(context.getString(R.string.all));
        // The shared row carries id 0, which the listeners and the confirm callback use to mean
        // "all".
        filtrateBean.setId(0);
        categroyList.add(filtrateBean);
        channelList.add(filtrateBean);

        categroyAdapter = new FiltrateAdapter(context, categroyList, 1);
        channelAdapter = new FiltrateAdapter(context, channelList, 2);
        // The hot-word list gets no "all" row here; firstSetPosition or a click fills it later.
        hotWordAdapter = new FiltrateAdapter(context, hotWordList, 3);
        channelListView.setAdapter(channelAdapter);
        hotWordListView.setAdapter(hotWordAdapter);
        categroyListView.setAdapter(categroyAdapter);
    }

    /**
     * Runs after createDialog and binds views, listeners and adapters in that order before
     * restoring the given selection. setAdapter adds the "all" row, so a size above 1 means
     * categories are already loaded; otherwise they are fetched first and the selection is
     * restored in the callback.
     */
    public void setData(final int categoryId, final int channelId, final int hotWordId) {
        Logger.d(TAG, "setData: categoryId = " + categoryId + "    channelId = " + channelId + "    hotWordId = " + hotWordId);
        initView();
        setListener();
        setAdapter();
        if (categroyList.size() > 1) {
            firstSetPosition(categoryId, channelId, hotWordId);
        } else {
            //请求网络获取数据
            String url = String.format(PortConstant.secondPagesCategoryList, "http://service.example");
            HashMap<String, String> params = new HashMap<String, String>();
            NetRequest.okHttp3Post(new ResponseCallback<RequestEntity<List<FiltrateBean>>>() {

                @Override
                public void onResponseSuccess(String json, RequestEntity<List<FiltrateBean>> data) {
                    if (!ValidateUtils.isNullStr(data)) {
                        // Code 1 with a non-empty result counts as success: the categories are
                        // appended after the "all" row and only then is the selection restored.
                        // Any other outcome leaves the category column with just the "all" row.
                        if (1 == data.getCode() && !ValidateUtils.isNullStr(data.getResult())) {
                            categroyList.addAll(data.getResult());         //分类列表
                            firstSetPosition(categoryId, channelId, hotWordId);
                        }

                    }
                }

                @Override
                public void onResponseFailed(Call call, Exception e) {

                }
            }, url, params);
        }
    }

    /**
     * Rebuilds the columns for saved ids without clicks: finds the category by id, appends its
     * channels, then finds the channel and appends its hot words. The loops do not stop early, so
     * with duplicate ids the last match wins, and an id not found leaves the position at its
     * previous value. Example: with categories [all 0, A 3, B 5 of type 1] and categoryId 5,
     * categroyPosition becomes 2, hotWordList is reset to the "all" row and channelList becomes
     * the "all" row followed by B's channels.
     */
    private void firstSetPosition(int categoryId, int channelId, int hotWordId) {
        categroyAdapter.setId(categoryId);
        for (int i = 0; i < categroyList.size(); i++) {
            if (categoryId == categroyList.get(i).getId()) {
                categroyPosition = i;
                categoryName = categroyList.get(i).getName();
                if (1 != categroyList.get(i).getType()) {
                    hotWordList.clear();
                } else {
                    removeAll(hotWordList);
                }
                categoryType = categroyList.get(i).getType();
            }
        }

        // A categoryId of -1 skips this block, so the channel column keeps only its "all" row.
        if (-1 != categoryId) {
            tempFiltrateBeans = categroyList.get(categroyPosition).getInc();
            if (!ValidateUtils.isNullStr(tempFiltrateBeans)) {
                channelList.addAll(tempFiltrateBeans);
                channelAdapter.setId(channelId);
            }
            for (int j = 0; j < channelList.size(); j++) {
                if (channelId == channelList.get(j).getId()) {
                    channelPosition = j;
                    channelName = channelList.get(j).getName();
                }
            }
        }

        // A channelId of -1 likewise skips restoring the hot-word column.
        if (-1 != channelId) {
            tempFiltrateBeans = channelList.get(channelPosition).getInc();
            if (!ValidateUtils.isNullStr(tempFiltrateBeans)) {
                hotWordList.addAll(tempFiltrateBeans);
                hotWordAdapter.setId(hotWordId);
            }
            for (int k = 0; k < hotWordList.size(); k++) {
                if (hotWordId == hotWordList.get(k).getId()) {
                    hotwordName = hotWordList.get(k).getName();
                }
            }
        }
        // The ids are stored as given, even ones that matched no row.
        setCategoryId(categoryId);
        setChannelId(channelId);
        setHotWordId(hotWordId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel closes without calling the listener.
            case R.id.filtrate_cancel:
                filtrateDialog.dismiss();
                break;
            case R.id.filtrate_confirm:
                // firstSetPosition can pick up the "all" row's name when id 0 is restored; such
                // names are blanked so they do not appear in the title.
                if (context.getString(R.string.all).equals(channelName)) {
                    channelName = "";
                }
                if (context.getString(R.string.all).equals(hotwordName)) {
                    hotwordName = "";
                }
                // Title rules, e.g. channel "Math": no hot word gives "Math", hot word "Algebra"
                // gives "MathAlgebra"; with no channel the category name is used.
                if (ValidateUtils.isNullStr(hotwordName) && !ValidateUtils.isNullStr(channelName)) {
                    titleName = channelName;
                } else if (ValidateUtils.isNullStr(channelName)) {
                    titleName = categoryName;
                } else {
                    titleName = channelName + hotwordName;
                }
                onConfirmClickListener.onClick(categoryId, channelId, hotWordId, titleName);
                filtrateDialog.dismiss();
                break;
        }
    }

    private void setCategoryId(int id) {
        this.categoryId = id;
    }

    private void setChannelId(int id) {
        this.channelId = id;
    }

    private void setHotWordId(int id) {
        this.hotWordId = id;
    }

}
