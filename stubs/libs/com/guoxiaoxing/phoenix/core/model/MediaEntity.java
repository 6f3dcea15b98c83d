// Stand-in for com.guoxiaoxing.phoenix's MediaEntity (not served by any registry): one picked file, by its local path.
package com.guoxiaoxing.phoenix.core.model;

public class MediaEntity {
    private final String finalPath;

    public MediaEntity(String finalPath) {
        this.finalPath = finalPath;
    }

    public String getFinalPath() {
        return finalPath;
    }
}
