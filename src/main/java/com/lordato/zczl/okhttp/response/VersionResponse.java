/*
 * The outer class has no fields; only the nested Data holds the version and URL, and both can be
 * set after parsing.
 */
package com.lordato.zczl.okhttp.response;

import java.io.Serializable;

public class VersionResponse implements Serializable {

    public static class Data implements Serializable {
        private String version;
        private String url;

        public String getVersion() { return version; }
        public void setVersion(String version) { this.version = version; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
    }
}
