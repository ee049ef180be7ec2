/*
 * A node in a filter tree parsed from the server. inc nests the next level, and a node with no inc
 * is a leaf. Setters allow building entries on the client as well.
 */
package com.edu.pengclass.bean;

import java.util.List;

/**
 * 筛选树的一项（分类 > 频道 > 热词），inc 为下一级
 */
public class FiltrateBean {
    private int id;
    private String name;
    /**
     * Read-only, and its meaning is not interpreted in this class.
     */
    private int type;
    private List<FiltrateBean> inc;

    public int getId() {
        return id;
    }

    /**
     * Lets the client build an entry by hand, such as an "all" row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public List<FiltrateBean> getInc() {
        return inc;
    }
}
