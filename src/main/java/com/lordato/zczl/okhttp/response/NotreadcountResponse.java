package com.lordato.zczl.okhttp.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Unread count per module; the response is the list itself.
 */
public class NotreadcountResponse extends ArrayList<NotreadcountResponse.Data> implements Serializable {

    public static class Data implements Serializable {
        private int count;
        private String module;

        public int getCount() { return count; }
        public String getModule() { return module; }
    }
}
