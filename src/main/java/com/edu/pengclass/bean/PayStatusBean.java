/*
 * Parsed result of polling an order. It holds the order state code and the resulting VIP days.
 */
package com.edu.pengclass.bean;

/**
 * 订单状态：orderStatus 3 已支付；vipDay 剩余 VIP 天数
 */
public class PayStatusBean {
    private int orderStatus;
    private int vipDay;

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getVipDay() {
        return vipDay;
    }
}
