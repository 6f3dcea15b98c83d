/*
 * Gson model of a page of notices, each row with an id, title, push time and read flag. Only
 * is_read has a setter, so a notice can be marked read in place without reloading the list.
 */
package com.lordato.zczl.okhttp.response;

import java.io.Serializable;
import java.util.List;

/**
 * is_read is "0" while unread.
 */
public class NoticeResponse implements Serializable {
    private List<Rows> rows;

    public List<Rows> getRows() { return rows; }

    public static class Rows implements Serializable {
        private String id;
        private String title;
        private String push_time;
        private String is_read;

        public String getId() { return id; }
        public String getTitle() { return title; }
        public String getPush_time() { return push_time; }
        public String getIs_read() { return is_read; }
        public void setIs_read(String is_read) { this.is_read = is_read; }
    }
}
