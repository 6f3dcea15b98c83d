/*
 * Gson model of a menu tree: each Data entry has an id, title, link, icon and module, plus
 * children of the same type. Title, localIcon and count have setters, so the app can rename an
 * entry and attach a local icon and a count after parsing.
 */
package com.lordato.zczl.okhttp.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The response is the list itself (a JSON array).
 */
public class MenuResponse extends ArrayList<MenuResponse.Data> implements Serializable {

    public static class Data implements Serializable {
        private String id;
        private String title;
        private String url;
        private String icon;
        private int localIcon;
        private int count;
        private String module;
        /**
         * Null when the JSON has no children key, which ends any walk down the tree.
         */
        private List<Data> children;

        public String getId() { return id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getUrl() { return url; }
        public String getIcon() { return icon; }
        public int getLocalIcon() { return localIcon; }
        public void setLocalIcon(int localIcon) { this.localIcon = localIcon; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
        public String getModule() { return module; }
        public List<Data> getChildren() { return children; }
    }
}
