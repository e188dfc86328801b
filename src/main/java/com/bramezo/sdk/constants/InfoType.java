/*
 * Names the two HTTP methods; DataLoader compares a request's type string with
 * GET_REQUEST.toString().
 */
package com.bramezo.sdk.constants;

/**
 * 请求方式
 */
public enum InfoType {
    GET_REQUEST,
    POST_REQUEST
}
