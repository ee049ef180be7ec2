package com.edu.pengclass.bean;

/**
 * 业务域名：businessCDN 为视频 CDN 主机
 */
public class LevelMarketBean {
    private String businessCDN;

    public String getBusinessCDN() {
        return businessCDN;
    }
}
