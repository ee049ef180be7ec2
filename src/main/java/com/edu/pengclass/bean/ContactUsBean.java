/*
 * Holds the contact details returned by the contact-us request. It has getters only.
 */
package com.edu.pengclass.bean;

/**
 * 联系方式
 */
public class ContactUsBean {
    private String QQ;
    private String address;
    private String hotline;

    public String getQQ() {
        return QQ;
    }

    public String getAddress() {
        return address;
    }

    public String getHotline() {
        return hotline;
    }
}
