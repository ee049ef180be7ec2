/*
 * Holds one home-page category parsed from the server: id, name, image and its list of recommended
 * courses.
 */
package com.edu.pengclass.bean;

import java.util.List;

/**
 * 首页分类，inc 为该分类下的推荐课程
 */
public class ClassifyBean {
    private int id;
    private String name;
    private String imgUrl;
    private List<CourseBean> inc;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * May be null when the response omits it; callers must check.
     */
    public List<CourseBean> getInc() {
        return inc;
    }
}
