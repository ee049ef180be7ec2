/*
 * Gson target for an envelope whose payload sits under data; only that field is mapped.
 */
package com.edu.pengclass.utils.Response;

/**
 * 业务域名接口应答：{"code":..,"data":{"businessCDN":"..."}}
 */
public class LevelMarketEntity<T> {
    private T data;

    public T getData() {
        return data;
    }
}
