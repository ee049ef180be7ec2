package com.edu.pengclass.utils.Response;

import okhttp3.Call;

/**
 * 请求回调（主线程）。T 为应答 JSON 解析成的类型，由匿名子类的泛型参数给出，
 * 如 new ResponseCallback&lt;RequestEntity&lt;CourseBean&gt;&gt;() {...}
 */
public abstract class ResponseCallback<T> {

    public abstract void onResponseSuccess(String json, T entity);

    /** 网络错误、非 2xx 应答或解析失败 */
    public abstract void onResponseFailed(Call call, Exception e);
}
