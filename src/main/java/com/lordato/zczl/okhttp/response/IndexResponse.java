package com.lordato.zczl.okhttp.response;

import java.io.Serializable;
import java.util.List;

/**
 * is_read is "0" while unread.
 */
public class IndexResponse implements Serializable {
    private List<Rows> rows;

    public List<Rows> getRows() { return rows; }

    public static class Rows implements Serializable {
        private String id;
        private String title;
        private String content;
        private String push_time;
        private String is_read;
        private String type;
        private String business_id;
        /**
         * Filled from a nested JSON object; it is null when the key is missing.
         */
        private Extras extras;

        public String getId() { return id; }
        public String getTitle() { return title; }
        public String getContent() { return content; }
        public String getPush_time() { return push_time; }
        public String getIs_read() { return is_read; }
        public void setIs_read(String is_read) { this.is_read = is_read; }
        public String getType() { return type; }
        public String getBusiness_id() { return business_id; }
        public Extras getExtras() { return extras; }
    }

    public static class Extras implements Serializable {
        private String goto2;

        public String getGoto2() { return goto2; }
    }
}
