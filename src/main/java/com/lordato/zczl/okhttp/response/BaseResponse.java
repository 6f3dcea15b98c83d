package com.lordato.zczl.okhttp.response;

/**
 * The wrapper of every answer: {"code": 200, "message": "...", "data": ...}.
 * 401: the session is gone (back to login); 501 and 12003: answers the caller checks itself.
 */
public class BaseResponse<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public T getData() { return data; }

    public boolean isOk() { return code == 200; }
    public boolean isExpire() { return code == 401; }
    public boolean isCheck() { return code == 501 || code == 12003; }
}
