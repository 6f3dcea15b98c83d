package com.lordato.zczl.okhttp.response;

import java.io.Serializable;
import java.util.List;

/**
 * is_read is "0" while unread.
 */
public class ToDoListResponse implements Serializable {
    private List<Rows> rows;

    public List<Rows> getRows() { return rows; }

    /**
     * A to-do row is a message row.
     */
    public static class Rows extends IndexResponse.Rows {
    }
}
