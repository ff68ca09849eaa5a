/*
 * Holds the outcome of an HTTP call, with defaults that describe a failed request until a caller
 * fills in real values.
 */
package com.dortelin.tripmanager.bean;

public class HttpResult{
    public boolean status=false;
    public String msg="网络不好哦亲";
    public String data="";
    public int code=0;

    @Override
    public String toString() {
        return "HttpResult{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                ", code=" + code +
                '}';
    }
}
