/*
 * Gson target for an envelope whose payload sits under result; only that field is mapped.
 */
package com.edu.pengclass.utils.Response;

/**
 * 集团用户接口应答：{"code":..,"result":{"groupUser":true}}
 */
public class GroupUserEntity<T> {
    private T result;

    public T getResult() {
        return result;
    }
}
