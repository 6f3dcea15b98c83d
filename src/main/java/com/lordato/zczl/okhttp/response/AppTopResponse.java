/*
 * Gson model of a top summary: a title, one Top figure with its total, title and link, and a list
 * of Items, each with a value, title and link. Every value arrives as a string. Only Top's value
 * and total can be changed after parsing; all other fields are set by Gson alone.
 */
package com.lordato.zczl.okhttp.response;

import java.io.Serializable;
import java.util.List;

public class AppTopResponse implements Serializable {
    private String title;
    private Top top;
    private List<Item> item;

    public String getTitle() { return title; }
    public Top getTop() { return top; }
    public List<Item> getItem() { return item; }

    public static class Top implements Serializable {
        private String value;
        private String total;
        private String title;
        private String url;

        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
        public String getTotal() { return total; }
        public void setTotal(String total) { this.total = total; }
        public String getTitle() { return title; }
        public String getUrl() { return url; }
    }

    public static class Item implements Serializable {
        private String value;
        private String title;
        private String url;

        public String getValue() { return value; }
        public String getTitle() { return title; }
        public String getUrl() { return url; }
    }
}
