package com.edu.pengclass.config;

/**
 * 接口地址：每个地址的 %s 依次由调用处填入（第一个总是服务器根地址）
 */
public class PortConstant {

    /** 版本信息 GET：根地址, 应用id, 当前版本 */
    public static final String versionInfo = "%s/app/version/%s/%s";
    /** 联系我们 GET */
    public static final String contactUs = "%s/app/contactUs";
    /** 关于我们 GET */
    public static final String aboutUs = "%s/app/aboutUs";
    /** 会员协议 GET */
    public static final String userAgreement = "%s/app/userAgreement";

    /** 密码登录 POST：根地址, 手机号；密码 password 在请求体中 */
    public static final String mobilePasswordLogin = "%s/user/loginByPassword?mobile=%s";
    /** 验证码登录 POST：根地址, 手机号；验证码 smsCode 在请求体中 */
    public static final String mobileSmsCodeLogin = "%s/user/loginBySmsCode?mobile=%s";
    /** token 登录 POST：根地址, 手机号 */
    public static final String userLoginByToken = "%s/user/loginByToken?mobile=%s";
    /** 退出登录 POST：根地址, 手机号 */
    public static final String logout = "%s/user/logout?mobile=%s";
    /** 发送短信验证码 POST：根地址, 手机号, 类型（1 注册, 3 登录, 4 找回密码） */
    public static final String sendSmsCode = "%s/user/sendSmsCode?mobile=%s&type=%s";
    /** 注册 POST，JSON 请求体 */
    public static final String register = "%s/user/register";
    /** 找回密码 POST：根地址, 手机号；新密码 password 与验证码 smsCode 在请求体中 */
    public static final String forgetPassword = "%s/user/forgetPassword?mobile=%s";
    /** 修改密码 POST：mobile, oldPassword, password1, password2 */
    public static final String changePwd = "%s/user/changePassword";

    /** 首页轮播图 POST */
    public static final String carouselList = "%s/home/carouselList";
    /** 首页分类 POST */
    public static final String categoryList = "%s/home/categoryList";
    /** 首页推荐课程 POST */
    public static final String courseList = "%s/home/courseList";
    /** 分类树（分类、频道、热词） POST */
    public static final String secondPagesCategoryList = "%s/course/secondPagesCategoryList";
    /** 分类课程列表 POST：categoryId, channelId, hotWordId, start, num */
    public static final String secondPagesCourseList = "%s/course/secondPagesCourseList";
    /** 搜索 POST：keyword, start, num */
    public static final String allsearch = "%s/course/search";
    /** 课程详情 POST：courseId, userId */
    public static final String courseDetail = "%s/course/detail";
    /** 收藏 POST 添加 / DELETE 取消：根地址, 用户id, 课程id, 时间戳 */
    public static final String favor = "%s/course/favor?userId=%s&courseId=%s&timestamp=%s";
    /** 点赞 POST 添加 / DELETE 取消：根地址, 用户id, 课程id, 时间戳 */
    public static final String like = "%s/course/like?userId=%s&courseId=%s&timestamp=%s";
    /** 收藏列表 GET：根地址, 用户id, 起始, 条数 */
    public static final String favorList = "%s/course/favorList?userId=%s&start=%s&num=%s";
    /** 我的学习 GET：根地址, 用户id, 学习状态（0 未学完, 1 已学完）, 起始, 条数 */
    public static final String myCourseList = "%s/course/myCourseList?userId=%s&learnState=%s&start=%s&num=%s";
    /** 播放鉴权 POST：根地址, 课程id, 视频id, 用户id, CDN 域名, 时间戳 */
    public static final String authPlay = "%s/course/authPlay?courseId=%s&videoId=%s&userId=%s&host=%s&timestamp=%s";
    /** 观看进度 POST：根地址, 课程id, 视频id, 用户id, 观看秒数, 是否看完, 时间戳 */
    public static final String afterWatch = "%s/course/afterWatch?courseId=%s&videoId=%s&userId=%s&seconds=%s&completion=%s&timestamp=%s";

    /** 会员卡列表 GET */
    public static final String typeList = "%s/vip/typeList";
    /** 创建订单 POST，参数由调用处接在地址后 */
    public static final String createOrder = "%s/vip/createOrder";
    /** 订单状态 GET，订单号由调用处接在地址后 */
    public static final String getOrderStatus = "%s/vip/orderStatus";
    /** 扫码绑定会员 POST，参数由调用处接在地址后 */
    public static final String bind = "%s/vip/bind?";

    /** 是否集团用户 POST（完整地址） */
    public static final String isGroupUser = "http://api.launcher.example/launcher/isGroupUser";
    /** 业务域名 GET：根地址, 型号, 网络, 版本 */
    public static final String levelMarket = "%s/launcher/levelMarket?model=%s&network=%s&version=%s";
}
