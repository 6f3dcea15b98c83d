/*
 * Gson model of one news article: title, source, release time and content, all strings and
 * read-only after parsing.
 */
package com.lordato.zczl.okhttp.response;

import java.io.Serializable;

public class NewsDetailResponse implements Serializable {
    private String title;
    private String source;
    private String release_time;
    private String content;

    public String getTitle() { return title; }
    public String getSource() { return source; }
    public String getRelease_time() { return release_time; }
    public String getContent() { return content; }
}
