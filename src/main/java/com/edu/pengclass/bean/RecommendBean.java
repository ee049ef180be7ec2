/*
 * One home carousel banner: its image, and a type that decides how content is read when the banner
 * is tapped.
 */
package com.edu.pengclass.bean;

/**
 * 首页轮播：type 1 为课程，content 为课程 id
 */
public class RecommendBean {
    private String imgUrl;
    private int type;
    private String content;

    public String getImgUrl() {
        return imgUrl;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
