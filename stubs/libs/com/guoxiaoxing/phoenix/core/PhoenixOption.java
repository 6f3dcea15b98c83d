// Stand-in for com.guoxiaoxing.phoenix's PhoenixOption (not served by any registry): the picker options, and
// start(), which opens Android's own picker (type 1: pick, with a camera choice when enableCamera; type 2: camera)
// for a result. Options the system picker has no use for (theme, grid, compression, thumbnails...) are accepted
// and ignored.
package com.guoxiaoxing.phoenix.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhoenixOption {
    public static final int THEME_DEFAULT = 0;

    /** The app context of the last start(), used to read and copy the picked files. */
    private static Context appContext;

    private int fileType = MimeType.ofImage();
    private int maxPickNumber = 1;
    private boolean enableCamera;

    public PhoenixOption theme(int theme) { return this; }
    public PhoenixOption fileType(int fileType) { this.fileType = fileType; return this; }
    public PhoenixOption maxPickNumber(int maxPickNumber) { this.maxPickNumber = maxPickNumber; return this; }
    public PhoenixOption minPickNumber(int minPickNumber) { return this; }
    public PhoenixOption spanCount(int spanCount) { return this; }
    public PhoenixOption enablePreview(boolean enable) { return this; }
    public PhoenixOption enableCamera(boolean enable) { this.enableCamera = enable; return this; }
    public PhoenixOption enableAnimation(boolean enable) { return this; }
    public PhoenixOption enableCompress(boolean enable) { return this; }
    public PhoenixOption compressPictureFilterSize(int size) { return this; }
    public PhoenixOption compressVideoFilterSize(int size) { return this; }
    public PhoenixOption thumbnailHeight(int height) { return this; }
    public PhoenixOption thumbnailWidth(int width) { return this; }
    public PhoenixOption enableClickSound(boolean enable) { return this; }
    public PhoenixOption pickedMediaList(List<MediaEntity> list) { return this; }
    public PhoenixOption videoFilterTime(int seconds) { return this; }
    public PhoenixOption mediaFilterSize(int size) { return this; }

    /** type 1 picks existing files, type 2 takes a photo; the result comes to activity.onActivityResult. */
    public void start(Activity activity, int type, int requestCode) {
        appContext = activity.getApplicationContext();
        // The capture intent carries no EXTRA_OUTPUT, so the camera returns only its small
        // thumbnail Bitmap. The library's own camera keeps the full photo.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent intent;
        if (type == 2) {
            intent = capture;
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType(fileType == MimeType.ofImage() ? "image/*" : "*/*");
            // The system picker knows only one or many. Unlike the library's picker, which stops
            // at maxPickNumber, it puts no cap on how many files are picked.
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxPickNumber > 1);
            intent = pick;
            if (enableCamera) {
                intent = Intent.createChooser(pick, null);
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** For Phoenix.result: the picked files of a picker's result intent, as local paths. */
    @SuppressWarnings("deprecation")
    public static List<MediaEntity> mediaOf(Intent data) {
        List<MediaEntity> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String path = localPath(uri, list.size());
            if (path != null) {
                list.add(new MediaEntity(path));
            }
        }
        Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
        if (uris.isEmpty() && thumbnail instanceof Bitmap && appContext != null) {
            // A camera asked without EXTRA_OUTPUT returns the photo itself.
            File file = cacheFile(0, "jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 95, out);
                list.add(new MediaEntity(file.getPath()));
            } catch (IOException ignored) {
                // no file, no entry
            }
        }
        return list;
    }

    private static String localPath(Uri uri, int index) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (appContext == null) {
            return null;
        }
        ContentResolver resolver = appContext.getContentResolver();
        String type = resolver.getType(uri);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = cacheFile(index, extension == null ? "jpg" : extension);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            file.delete();
            return null;
        }
    }

    private static File cacheFile(int index, String extension) {
        return new File(appContext.getCacheDir(), "phoenix_" + System.currentTimeMillis() + "_" + index + "." + extension);
    }
}
