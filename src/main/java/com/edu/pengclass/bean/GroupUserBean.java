/*
 * Parses the server's answer on whether the current network belongs to a group user.
 */
package com.edu.pengclass.bean;

/**
 * 是否集团用户网络
 */
public class GroupUserBean {
    private boolean groupUser;

    public boolean isGroupUser() {
        return groupUser;
    }
}
