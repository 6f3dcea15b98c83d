package com.lordato.zczl.okhttp.response;

import java.io.Serializable;

public class LoginByTokenResponse implements Serializable {
    private String sid;
    private String userkey;

    public String getSid() { return sid; }
    public String getUserkey() { return userkey; }
}
