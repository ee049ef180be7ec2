/*
 * Gson target for the common reply envelope; fields are filled by reflection, so missing fields
 * stay 0 or null.
 */
package com.edu.pengclass.utils.Response;

/**
 * 接口应答：{"code":1,"msg":"...","result":...}，code 1 成功，0 失败（见 msg）
 */
public class RequestEntity<T> {
    private int code;
    private String msg;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
