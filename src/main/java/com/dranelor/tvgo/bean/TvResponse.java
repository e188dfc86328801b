/*
 * Generic holder pairing an int status and a message string with a payload of type T.
 */
package com.dranelor.tvgo.bean;

public class TvResponse<T> {
    public int status;
    public String message;
    public T data;
}
