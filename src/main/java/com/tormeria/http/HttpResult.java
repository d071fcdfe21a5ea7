package com.tormeria.http;

/**
 * 接口返回结果 {"code":1,"msg":"...","data":...}，text 为原始文本（解析后为 data 部分）
 */
public class HttpResult<T> {
    public int code;
    public String msg;
    public T data;
    public String text;

    public HttpResult() {
    }
}
