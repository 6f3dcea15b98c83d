/*
 * Gson model of an answer holding a version string and a URL.
 */
package com.lordato.zczl.okhttp.response;

import java.io.Serializable;

public class UpdateResponse implements Serializable {
    private String version;
    private String url;

    public String getVersion() { return version; }
    public String getUrl() { return url; }
}
