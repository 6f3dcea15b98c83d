// Stand-in for com.uuzuche lib_zxing's CodeUtils (not served by any registry):
// only the callback through which CaptureFragment reports a decode.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;

public final class CodeUtils {
    private CodeUtils() {
    }

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap bitmap, String result);

        void onAnalyzeFailed();
    }
}
