/*
 * Serializable course model. It holds a course's identity, summary, counts, favourite and like
 * flags and its episodes. The same class parses paged list responses, where total and rows carry
 * the page and the course fields go unused.
 */
package com.edu.pengclass.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 课程；分页接口（搜索、分类课程、收藏、我的学习）也用它装一页：total 总数，rows 本页课程
 */
public class CourseBean implements Serializable {
    /**
     * Kept as a String, unlike the int ids in the other beans.
     */
    private String courseId;
    private String courseName;
    private String imgUrl;
    private String courseSummary;
    private int watchCount;
    private int likeCount;
    private boolean favored;
    private boolean liked;
    /** 课件（剧集）列表 */
    private List<VideoBean> coursewareDtos;
    /**
     * Only set when this object wraps a paged response.
     */
    private int total;
    private List<CourseBean> rows;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getCourseSummary() {
        return courseSummary;
    }

    public int getWatchCount() {
        return watchCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isFavored() {
        return favored;
    }

    /**
     * The favourite and like flags are the only mutable fields, so a screen can flip them locally
     * after a request succeeds.
     */
    public void setFavored(boolean favored) {
        this.favored = favored;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public List<VideoBean> getCoursewareDtos() {
        return coursewareDtos;
    }

    public int getTotal() {
        return total;
    }

    public List<CourseBean> getRows() {
        return rows;
    }
}
