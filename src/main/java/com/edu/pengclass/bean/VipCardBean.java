/*
 * Serializable membership card option, passed between screens when a card is chosen for purchase.
 */
package com.edu.pengclass.bean;

import java.io.Serializable;

/**
 * 会员卡：type 1 月卡, 2 季卡, 3 年卡；price 元；servicePeriod 月数
 */
public class VipCardBean implements Serializable {
    private int type;
    private String name;
    /**
     * A whole number of yuan, so fractional prices cannot be represented.
     */
    private int price;
    private int servicePeriod;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getServicePeriod() {
        return servicePeriod;
    }
}
