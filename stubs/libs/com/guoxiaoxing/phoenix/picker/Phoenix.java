// Stand-in for com.guoxiaoxing.phoenix's Phoenix (not served by any registry): entry point of the media picker.
package com.guoxiaoxing.phoenix.picker;

import android.content.Intent;

import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;

import java.util.List;

public final class Phoenix {
    private Phoenix() {
    }

    public static PhoenixOption with() {
        return new PhoenixOption();
    }

    /** The files picked, as local paths (content:// picks are copied to the app's cache dir). */
    public static List<MediaEntity> result(Intent data) {
        return PhoenixOption.mediaOf(data);
    }
}
