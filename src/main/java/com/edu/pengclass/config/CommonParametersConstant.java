package com.edu.pengclass.config;

/**
 * 公共参数
 */
public class CommonParametersConstant {

    /** 分页每页条数 */
    public static final int limit = 10;
    /** 注册来源 */
    public static final int userSource = 3;
    /** 用户类型 */
    public static final int userType = 1;
    /** 获取业务域名的型号与版本 */
    public static final String level_market_model = "pengclass";
    public static final String level_market_version = "1";

    /** 视频 CDN 域名（levelMarket 返回） */
    public static String host = "data.video.example";
    /** 1 集团用户网络, 0 其他 */
    public static int netWork = 0;
}
