/*
 * Gson model of a list of news items, each with an id, cover image, title and publish time, all
 * strings.
 */
package com.lordato.zczl.okhttp.response;

import java.io.Serializable;
import java.util.List;

public class NewsListResponse implements Serializable {
    /**
     * Null when the answer has no data key.
     */
    private List<Data> data;

    public List<Data> getData() { return data; }

    public static class Data implements Serializable {
        private String id;
        private String coverimg;
        private String title;
        private String publishtime;

        public String getId() { return id; }
        public String getCoverimg() { return coverimg; }
        public String getTitle() { return title; }
        public String getPublishtime() { return publishtime; }
    }
}
