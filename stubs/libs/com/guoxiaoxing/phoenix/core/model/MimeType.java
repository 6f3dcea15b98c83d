// Stand-in for com.guoxiaoxing.phoenix's MimeType (not served by any registry): the file-type code for images.
package com.guoxiaoxing.phoenix.core.model;

public final class MimeType {
    private MimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
