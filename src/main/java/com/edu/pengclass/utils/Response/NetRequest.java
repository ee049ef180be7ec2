/*
 * Sends GET, form POST, form DELETE and JSON POST requests through one shared OkHttpClient. Each
 * public method builds its request with request(), which may retarget the host and attaches the
 * stored login token. It then hands the request to send(). send() reads T from the callback's
 * subclass, parses the body with Gson and posts success or failure to the main thread, so callers
 * never run on OkHttp threads.
 */
package com.edu.pengclass.utils.Response;

import android.os.Handler;
import android.os.Looper;

import com.edu.pengclass.PengClassApplication;
import com.edu.pengclass.utils.SharedData;
import com.edu.pengclass.utils.ValidateUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okhttp 异步请求；应答用 Gson 解析成回调的泛型类型，回调在主线程执行。
 * 系统属性 pengclass.server（如 http://127.0.0.1:8090）设置时，请求改发到它的协议、主机和端口，路径与参数不变。
 */
public class NetRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    public static <T> void okHttp3Get(ResponseCallback<T> callback, String url) {
        send(callback, request(url).get());
    }

    /** 表单提交，值为 null 的参数不发送 */
    public static <T> void okHttp3Post(ResponseCallback<T> callback, String url, Map<String, String> params) {
        send(callback, request(url).post(form(params)));
    }

    public static <T> void okHttp3Delete(ResponseCallback<T> callback, String url, Map<String, String> params) {
        send(callback, request(url).delete(form(params)));
    }

    /** JSON 请求体提交 */
    public static <T> void okHttp3PostBodyLog(ResponseCallback<T> callback, String url, String json) {
        // The charset in the media type makes OkHttp encode the JSON string as UTF-8.
        send(callback, request(url).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)));
    }

    /**
     * params must not be null; an empty map yields an empty form body.
     */
    private static FormBody form(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /** 按 pengclass.server 改写地址，并带上已保存的登录 token */
    private static Request.Builder request(String url) {
        String server = System.getProperty("pengclass.server");
        if (!ValidateUtils.isNullStr(server)) {
            // HttpUrl.get throws IllegalArgumentException for a malformed server value or url
            // instead of returning null.
            HttpUrl target = HttpUrl.get(server);
            // Only scheme, host and port are replaced; the path, query and fragment of the
            // original url are kept.
            url = HttpUrl.get(url).newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
        }
        Request.Builder builder = new Request.Builder().url(url);
        // readString gives an empty string when no token is saved, which isNullStr treats as
        // absent, so logged-out requests carry no token header.
        String token = SharedData.readString(PengClassApplication.getInstance(), "loginToken");
        if (!ValidateUtils.isNullStr(token)) {
            builder.header("token", token);
        }
        return builder;
    }

    private static <T> void send(final ResponseCallback<T> callback, Request.Builder builder) {
        // T is taken from the generic superclass of the callback's concrete class, so the callback
        // must be a subclass that fixes T. Otherwise the cast fails here, before any request is
        // sent.
        final Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // A fresh main-looper handler for each call; both callbacks below post through it.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponseFailed(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Reads the whole body into memory; the raw text is passed to the callback
                    // along with the parsed entity.
                    final String json = response.body().string();
                    // Gson parse errors are runtime exceptions; the broad catch below turns them
                    // into onResponseFailed.
                    final T entity = gson.fromJson(json, type);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponseSuccess(json, entity);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponseFailed(call, e);
                        }
                    });
                } finally {
                    // The response is closed on every path.
                    response.close();
                }
            }
        });
    }
}
