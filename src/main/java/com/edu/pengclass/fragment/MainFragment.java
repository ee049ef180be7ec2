/*
 * Builds the home screen: a category grid, a banner carousel and a stack of per-category course
 * sections, each filled from its own POST request through NetRequest. onCreateView binds the grid
 * and the section container, then requests categories and recommended courses, while onStart
 * requests the carousel each time the fragment starts. Each response callback stores its list in a
 * field and builds views from it, and setData uses those fields to re-request only the parts still
 * empty. Taps on grid items, section headers and banners open DetailActivity or
 * SearchOrCollectActivity with ids taken from the stored beans.
 */
package com.edu.pengclass.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.pengclass.R;
import com.edu.pengclass.bean.ClassifyBean;
import com.edu.pengclass.bean.CourseBean;
import com.edu.pengclass.bean.RecommendBean;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.ui.DetailActivity;
import com.edu.pengclass.ui.SearchOrCollectActivity;
import com.edu.pengclass.ui.base.BaseFragment;
import com.edu.pengclass.utils.Logger;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.ValidateUtils;
import com.edu.pengclass.utils.adapter.CategoryAdapter;
import com.edu.pengclass.utils.adapter.CourseClassifyAdapter;
import com.edu.pengclass.view.CycleViewPager;
import com.edu.pengclass.view.MyHomeGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class MainFragment extends BaseFragment{

    private GridView mainClassifyPager;
    private LinearLayout courseView;
    /**
     * Banner image views for the carousel, cleared and refilled by initCarousel; setData treats an
     * empty list as the carousel not yet loaded.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    private CategoryAdapter categoryAdapter = null;
    /**
     * Saved in onCreateView and reused to inflate course sections and banner views; getImageView
     * returns null while it is unset.
     */
    private LayoutInflater inflater = null;
    //分类列表
    private List<ClassifyBean> classifyBeanList;
    //课程列表 及 推荐课程列表
    private List<ClassifyBean> courseList;
    //轮播列表
    private CycleViewPager cycleViewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflater must be saved before setContent, because the response callbacks inflate
        // section views with it.
        this.inflater = inflater;
        // Inflated with no parent, so the root's layout attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_main,null);
        init(view);
        // Only categories and courses are requested here; the carousel is requested from onStart.
        setContent();
        return view;
    }

    @Override
    protected void getParams() {

    }

    @Override
    protected void init(View view) {
        mainClassifyPager = (GridView) view.findViewById(R.id.mainClassifyPager);
        courseView = (LinearLayout) view.findViewById(R.id.mainClassifyCourseRl);
    }

    /**
     * Re-requests each section whose stored data is still null or empty, so a section whose
     * earlier request failed or returned nothing is fetched again while loaded sections are left
     * alone.
     */
    public void setData() {
        Logger.i("MainFragment", "setData");
        if (views == null || views.size() == 0) {
            Logger.i("MainFragment", "setData1");
            carouselList();
        }
        if (classifyBeanList == null || classifyBeanList.size() == 0) {
            Logger.i("MainFragment", "setData2");
            getCategoryList();
        }
        if (courseList == null || courseList.size() == 0) {
            Logger.i("MainFragment", "setData3");
            getRecommendCourseList();
        }
    }

    @Override
    protected void setContent() {
        getCategoryList();
        getRecommendCourseList();
    }

    @Override
    protected void setListener() {

    }

    /**
     * 获取页面课程列表
     */
    private void getRecommendCourseList(){
        // The fixed host is formatted into the PortConstant template to build the endpoint; the
        // request carries an empty parameter map.
        String url = String.format(PortConstant.courseList, "http://service.learning.example");
        HashMap<String,String> params = new HashMap<String,String>();
        NetRequest.okHttp3Post(new ResponseCallback<RequestEntity<List<ClassifyBean>>>() {
            @Override
            public void onResponseSuccess(String json, RequestEntity<List<ClassifyBean>> response) {
                if(ValidateUtils.isNullStr(response)){
                    return;
                }
                // Stored before the views are built so setData can see that courses have loaded; a
                // null or empty result is still stored, which makes setData fetch again.
                MainFragment.this.courseList = response.getResult();
                initCourseList(MainFragment.this.courseList);
            }

            @Override
            public void onResponseFailed(Call call, Exception ex) {

            }
        },url,params);

    }

    /**
     * 获取页面分类
     */
    private void getCategoryList(){
        String url = String.format(PortConstant.categoryList, "http://service.learning.example");
        HashMap<String,String> params = new HashMap<String,String>();
        NetRequest.okHttp3Post(new ResponseCallback<RequestEntity<List<ClassifyBean>>>() {
            @Override
            public void onResponseSuccess(String json, RequestEntity<List<ClassifyBean>> response) {
                if(ValidateUtils.isNullStr(response)){
                    return;
                }
                // Unlike the course list, categories are stored only inside initCategory, and only
                // when the activity is still alive.
                initCategory(response.getResult());
            }

            @Override
            public void onResponseFailed(Call call, Exception ex) {

            }
        },url,params);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment refetches banners and initCarousel
        // rebuilds its views from scratch.
        carouselList();
    }

    /**
     * 课程列表
     * @param list
     */
    private void initCourseList(final List<ClassifyBean> list){
        if(ValidateUtils.isNullStr(list) || list.size() <= 0){
            return;
        }
        Logger.i("MainFragment", "classifyBeanList.size()==" + list.size());
        // Each category becomes one inflated section appended to courseView: a title, an icon, a
        // "more" link to that category's full list, and a grid of its courses.
        for(int i = 0; i < list.size(); i++){
            final ClassifyBean bean = list.get(i);
            final String name = bean.getName();
            String imgUrl = bean.getImgUrl();
            // Captured by the item listener below, so a grid position maps into the same course
            // list the adapter is given.
            final List<CourseBean> beanList = bean.getInc();
            View view = inflater.inflate(R.layout.include_course_classify,null);
            TextView more = (TextView) view.findViewById(R.id.mainClassifyCourseMore);
            TextView txt = (TextView) view.findViewById(R.id.mainClassifyCourseTxt);
            ImageView icon = (ImageView) view.findViewById(R.id.mainClassifyCourseIcon);
            MyHomeGridView homeGridView = (MyHomeGridView) view.findViewById(R.id.mainClassifyCourseContent);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCourseListActivity(bean.getName(),bean.getId());
                }
            });
            homeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap can arrive after the fragment leaves its activity, so the activity is
                // checked at tap time rather than when the listener was made.
                if(ValidateUtils.isNullStr(getActivity()) || getActivity().isFinishing()){
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailActivity.class);
                intent.putExtra("courseId",beanList.get(position).getCourseId());
                getActivity().startActivity(intent);
                }
            });
            if(!(ValidateUtils.isNullStr(getActivity()) || getActivity().isFinishing())){
                homeGridView.setAdapter(new CourseClassifyAdapter(getActivity(),beanList));
            }
            txt.setText("" + name);
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Glide is bound to this fragment's lifecycle; the same image shows while loading
                // and on failure, and dontTransform skips Glide's default scale-type
                // transformation.
                Glide.with(this).load(imgUrl)
                        .placeholder(R.mipmap.main_course_line).error(R.mipmap.main_course_line).dontTransform().into(icon);
            }
            courseView.addView(view);
        }
    }

    /**
     * 开启全部课程页面
     * @param classifyName
     */
    private void startCourseListActivity(String classifyName ,int categoryId){
        // A tap after the fragment leaves its activity starts nothing.
        if(ValidateUtils.isNullStr(getActivity()) || getActivity().isFinishing()){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(),SearchOrCollectActivity.class);
        intent.putExtra("titleName",classifyName);
        intent.putExtra("categoryId",categoryId);
        // Both this method and the category grid listener send the same three extras, with
        // currentView set to WHAT_COURSE_LIST.
        intent.putExtra("currentView",SearchOrCollectActivity.WHAT_COURSE_LIST);
        startActivity(intent);
    }

    /**
     * 课程分类
     * @param list
     */
    private void initCategory(List<ClassifyBean> list){
        if(ValidateUtils.isNullStr(getActivity()) || getActivity().isFinishing()){
            return;
        }
        // The field is set here, alongside the adapter, so the grid's click listener indexes the
        // same list the grid was given.
        classifyBeanList = list;
        categoryAdapter = new CategoryAdapter(getActivity(),list);
        mainClassifyPager.setAdapter(categoryAdapter);
        mainClassifyPager.setOnItemClickListener(classifyOnItemClickListener);
    }

    private AdapterView.OnItemClickListener classifyOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index classifyBeanList directly; the null checks skip taps that come before
        // categories load or land on a null entry.
        if (ValidateUtils.isNullStr(classifyBeanList)) {
            return;
        }
        ClassifyBean classifyBean = classifyBeanList.get(position);
        if (ValidateUtils.isNullStr(classifyBean)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchOrCollectActivity.class);
        intent.putExtra("titleName", classifyBean.getName());
        intent.putExtra("categoryId", classifyBean.getId());
        intent.putExtra("currentView", SearchOrCollectActivity.WHAT_COURSE_LIST);
        startActivity(intent);
        }
    };

    /**
     * 轮播列表
     */
    public void carouselList() {
        String url  = String.format(PortConstant.carouselList, "http://service.learning.example");
        HashMap<String, String> map = new HashMap<>();
        NetRequest.okHttp3Post(new ResponseCallback<RequestEntity<List<RecommendBean>>>() {
            @Override
            public void onResponseSuccess(String json, RequestEntity<List<RecommendBean>> response) {
                initCarousel(response.getResult());
            }

            @Override
            public void onResponseFailed(Call call, Exception ex) {
            }
        }, url, map);
    }


    private void initCarousel(List<RecommendBean> list){
        if (!ValidateUtils.isNullStr(getActivity()) && !getActivity().isFinishing()) {
            // The carousel is a fragment in the activity's layout, found through the activity's
            // fragment manager; this lookup runs even when the list is empty, and cycleViewPager
            // keeps its old value if the activity is gone.
            cycleViewPager = (CycleViewPager)getActivity().getFragmentManager().findFragmentById(R.id.mainShuffling);
        }
        if (ValidateUtils.isNullStr(list) || list.isEmpty()) {
            return;
        }
        //轮播图片：首尾各多放一张，便于循环
        views.removeAll(views);
        // The carousel list is padded so the last item comes first and the first item comes last,
        // which lets the pager wrap around smoothly. With three banners A, B and C, views becomes
        // C, A, B, C, A, five entries. A null or empty list returned above.
        RecommendBean lastBean = list.get(list.size() - 1);
        // getImageView can return null, so a missing bean or image path shortens the padded list;
        // with banners A, B and C where B has no image path, views holds C, A, C, A.
        if (!ValidateUtils.isNullStr(lastBean)) {
            ImageView imageView = getImageView(lastBean.getImgUrl());
            if (!ValidateUtils.isNullStr(imageView)) {
                views.add(imageView);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            RecommendBean bean = list.get(i);
            if (!ValidateUtils.isNullStr(bean)) {
                ImageView imageView = getImageView(bean.getImgUrl());
                if (!ValidateUtils.isNullStr(imageView)) {
                    views.add(imageView);
                }
            }
        }
        RecommendBean firstBean = list.get(0);
        if (!ValidateUtils.isNullStr(firstBean)) {
            ImageView imageView = getImageView(firstBean.getImgUrl());
            if (!ValidateUtils.isNullStr(imageView)) {
                views.add(imageView);
            }

        }
        // Without the pager the views are built but never shown.
        if(ValidateUtils.isNullStr(cycleViewPager)){
            return;
        }
        // isCycle is checked again in startDetailActivity before a banner opens anything.
        cycleViewPager.setCycle(true);
        // 设置循环，在调用setData方法前调用
        cycleViewPager.setData(views, list, mAdCycleViewListener);
        cycleViewPager.setWheel(true);
        // 设置轮播时间
        cycleViewPager.setTime(2500);
        // 指示器居中
        cycleViewPager.setIndicatorCenter();

    }

    //banner跳转
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        // Clicks are forwarded with the bean the pager hands back for the tapped image.
        public void onImageClick(RecommendBean recommendBean, int position, View imageView) {
            startDetailActivity(recommendBean);
        }
    };

    /**
     * 打开课程详情页
     * @param recommendBean
     */
    private void startDetailActivity(RecommendBean recommendBean){
        if(ValidateUtils.isNullStr(getActivity()) || getActivity().isFinishing()){
            return;
        }
        // Only beans with type 1 open a course, and their content field is sent as the course id;
        // any other type does nothing.
        if(cycleViewPager.isCycle() && recommendBean.getType() == 1){
            Intent intent = new Intent();
            intent.setClass(getActivity(),DetailActivity.class);
            intent.putExtra("courseId",recommendBean.getContent());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Returns null when the path or inflater is missing or the activity is gone, and the carousel
     * builder skips null views; the banner is inflated without a parent so the pager can attach
     * it.
     */
    private ImageView getImageView(String imgPath){
        if(ValidateUtils.isNullStr(imgPath) || ValidateUtils.isNullStr(inflater)){
            return null;
        }
        ImageView imageView = (ImageView) inflater.inflate(R.layout.view_banner,null);
        if(!(getActivity() == null || getActivity().isFinishing())){
            Glide.with(this).load(imgPath)
                    .placeholder(R.drawable.main_course_def).error(R.drawable.main_course_def).dontTransform().
                    into(imageView);
                return imageView;
            }
        return null;
    }


}
