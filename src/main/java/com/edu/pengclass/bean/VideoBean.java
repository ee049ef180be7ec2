/*
 * Serializable single episode of a course. The free flag and studyStatus drive the login check and
 * the studied counts in the adapters.
 */
package com.edu.pengclass.bean;

import java.io.Serializable;

/**
 * 课件（一集视频）：free 0 免费，其他需登录；studyStatus 1 已学
 */
public class VideoBean implements Serializable {
    private int id;
    private String name;
    /**
     * Compared against 0, so any other value, not just 1, needs login.
     */
    private int free;
    private int studyStatus;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getFree() {
        return free;
    }

    public int getStudyStatus() {
        return studyStatus;
    }
}
