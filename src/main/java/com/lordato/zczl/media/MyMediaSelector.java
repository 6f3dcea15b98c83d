/*
 * Opens the PictureSelector library's camera or gallery screens for images, videos or both, and
 * turns a returned LocalMedia into one file path. Each public open or select method passes a fixed
 * row of positional arguments to the private selectorAll. selectorAll picks a camera or gallery
 * model, applies one shared builder chain and hands the listener to forResult. getImagePath and
 * getVideoPath prefer compressed or cropped output and fall back through other paths when a path
 * is empty. One lazily created instance is shared through getInstance, and the class keeps no
 * other state.
 */
package com.lordato.zczl.media;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.lordato.zczl.R;

import java.util.List;

/**
 * 选择照片或视频
 */
public class MyMediaSelector {

    /**
     * Created on the first getInstance call; the class has no instance fields, so the singleton
     * carries no selection state between calls.
     */
    private static MyMediaSelector myMediaSelector;

    public static MyMediaSelector getInstance() {
        if (myMediaSelector == null) {
            myMediaSelector = new MyMediaSelector();
        }
        return myMediaSelector;
    }

    /**
     * Private so that callers go through getInstance.
     */
    private MyMediaSelector() {
    }

    /**
     * 返回图片地址
     */
    public String getImagePath(LocalMedia media) {
        // A null media gives an empty string, not null, so callers can test the result with
        // TextUtils.isEmpty.
        if (media == null) return "";
        LogUtils.e(media);
        String media_path = "";
        // Both branches return the compressed path whenever isCompressed is true. For example, cut
        // and compressed gives the compress path, cut only gives the cut path, and neither gives
        // the real path.
        if (media.isCut()) {
            if (media.isCompressed()) {
                media_path = media.getCompressPath();
            } else {
                media_path = media.getCutPath();
            }
        } else if (media.isCompressed()) {
            media_path = media.getCompressPath();
        } else {
            media_path = media.getRealPath();
        }
        // Fallback chain for an empty path: real path, then the Android Q copy path, then the
        // original path. If all of them are empty, the result is an empty string.
        if (TextUtils.isEmpty(media_path)) {
            media_path = media.getRealPath();
        }
        if (TextUtils.isEmpty(media_path)) {
            media_path = media.getAndroidQToPath();
        }
        if (TextUtils.isEmpty(media_path)) {
            media_path = media.getOriginalPath();
        }
        return media_path;
    }

    /**
     * 返回视频地址
     */
    public String getVideoPath(LocalMedia media) {
        // Same selection and fallback steps as getImagePath, so the two stay in step only if both
        // are edited together.
        if (media == null) return "";
        LogUtils.e(media);
        String media_path = "";
        if (media.isCut()) {
            if (media.isCompressed()) {
                media_path = media.getCompressPath();
            } else {
                media_path = media.getCutPath();
            }
        } else if (media.isCompressed()) {
            media_path = media.getCompressPath();
        } else {
            media_path = media.getRealPath();
        }
        if (TextUtils.isEmpty(media_path)) {
            media_path = media.getRealPath();
        }
        if (TextUtils.isEmpty(media_path)) {
            media_path = media.getAndroidQToPath();
        }
        if (TextUtils.isEmpty(media_path)) {
            media_path = media.getOriginalPath();
        }
        return media_path;
    }

    /**
     * 通过相机拍摄图片,裁剪
     */
    public void openCameraForImageWithCrop(Activity activity, int width, int height, OnResultCallbackListener<LocalMedia> listener) {
        // Camera mode for images with single select and exactly one item. Crop is on, and width
        // and height go to cropImageWideHigh. Video counts and record durations are zero, and gif
        // and preview are off.
        selectorAll(activity, PictureMimeType.ofImage(), false, true, 1, 1, 0, 300,
                0, 0, 0, false, false, true, width, height, null, listener);
    }

    /**
     * 通过相机录制视频
     */
    public void openCameraForVideo(Activity activity, int maxDuration, int minDuration, OnResultCallbackListener<LocalMedia> listener) {
        // Camera mode for video. maxDuration and minDuration become recordVideoSecond and
        // recordVideoMinSecond, and the select counts are left at 0. Crop is off and its width and
        // height are 0.
        selectorAll(activity, PictureMimeType.ofVideo(), false, true, 0, 0, 0, 300,
                0, maxDuration, minDuration, false, false, false, 0, 0, null, listener);
    }

    /**
     * 通过相机拍摄图片
     */
    public void openCameraForImage(Activity activity, OnResultCallbackListener<LocalMedia> listener) {
        // Same as openCameraForImageWithCrop except that crop is off and the crop size is 0 by 0.
        selectorAll(activity, PictureMimeType.ofImage(), false, true, 1, 1, 0, 300,
                0, 0, 0, false, false, false, 0, 0, null, listener);
    }

    /**
     * 相册图片和视频，多选
     *
     * @param maxSelectNum 最大可选择数量
     * @param maxDuration  视频最大选择时长
     * @param list         已经选择的数据
     */
    public void selectorMultipleImageAndVideo(Activity activity, int maxSelectNum, int maxDuration, List<LocalMedia> list, OnResultCallbackListener<LocalMedia> listener) {
        // maxSelectNum is used as both the overall limit and the video limit, so up to that many
        // items of either kind can be picked. maxDuration fills videoMaxSecond. list marks items
        // that are already selected.
        selectorAll(activity, PictureMimeType.ofAll(), true, false, maxSelectNum, 1,
                maxSelectNum, maxDuration, 0, 0, 0, true, true, false, 0, 0, list, listener);
    }

    /**
     * 相册图片和视频，单选
     */
    public void selectorSingleImageAndVideo(Activity activity, OnResultCallbackListener<LocalMedia> listener) {
        // Single select over images and videos. Max and min are 1, the video max and min are also
        // 1, gif is allowed and preview is on.
        selectorAll(activity, PictureMimeType.ofAll(), false, false, 1, 1,
                1, 300, 1, 0, 0, true, true, false, 0, 0, null, listener);
    }

    /**
     * 相册视频,单选
     */
    public void selectorSingleVideo(Activity activity, OnResultCallbackListener<LocalMedia> listener) {
        // Video-only gallery with single select. Gif is off and preview is on.
        selectorAll(activity, PictureMimeType.ofVideo(), false, false, 1, 1,
                1, 300, 1, 0, 0, false, true, false, 0, 0, null, listener);
    }

    /**
     * 相册图片，可多选
     */
    public void selectorMultipleImage(Activity activity, int maxNum, int maxDuration, List<LocalMedia> list, OnResultCallbackListener<LocalMedia> listener) {
        // maxNum caps the selection, and list preselects items. The video limit is 0 because only
        // images are listed, and videoMaxSecond is the fixed 300.
        selectorAll(activity, PictureMimeType.ofImage(), true, false, maxNum, 1,
                0, 300, 0, 0, 0, true, true, false, 0, 0, list, listener);
    }

    /**
     * 相册,图片，单选
     */
    public void selectorSingleImage(Activity activity, boolean canSelectGif, OnResultCallbackListener<LocalMedia> listener) {
        // canSelectGif goes straight to isGif; all other settings match a single-image gallery
        // pick.
        selectorAll(activity, PictureMimeType.ofImage(), false, false, 1, 1,
                0, 300, 0, 0, 0, canSelectGif, true, false, 0, 0, null, listener);
    }

    /**
     * 相册,图片，单选，裁剪
     */
    public void selectorSingleImageWithCrop(Activity activity, int width, int height, OnResultCallbackListener<LocalMedia> listener) {
        // Gallery counterpart of openCameraForImageWithCrop: a single image cropped to width by
        // height.
        selectorAll(activity, PictureMimeType.ofImage(), false, false, 1, 1,
                0, 300, 0, 0, 0, false, true, true, width, height, null, listener);
    }

    /**
     * isMultiSelect 多项选择或者单项选择,false :单选按钮,true 多选按钮
     * enableCrop 是否裁剪
     * <p>
     * isZoomAnim 图片列表点击 缩放效果
     * imageSpanCount 每行显示个数
     * selectionMode 多选 or 单选
     * previewImage 是否可预览图片
     * previewVideo 是否可预览视频
     * enablePreviewAudio 是否可播放音频
     * isCamera 是否显示拍照按钮
     * isGif 是否显示gif图片
     * imageFormat 裁剪压缩保存的格式
     * <p>
     * compress 是否压缩
     * compressQuality 图片压缩后输出质量
     * circleDimmedLayer 是否圆形裁剪
     * <p>
     * maxSelectNum 图片或视频选择的最大数量
     * maxVideoSelectNum 最大视频选择数量
     * minSelectNum 最小选择数量
     * videoMaxSecond 选择视频的最大时长
     */
    private void selectorAll(Activity activity, int imageOrVideo, boolean isMultiSelect, boolean isTakePhoto, int maxSelectNum, int minSelectNum, int maxVideoSelectNumOrKeepSelect, int videoMaxSecond, int minVideoSelectNum,
                             int maxDuration, int minDuration, boolean canSelectGif, boolean canPreview, boolean enableCrop, int width, int height, List<LocalMedia> list, OnResultCallbackListener<LocalMedia> listener) {
        // isTakePhoto alone picks between the camera and gallery models; everything after that is
        // the same builder chain for both.
        PictureSelectionModel model;
        if (isTakePhoto) {
            model = getOpenCameraPictureSelectionModel(activity, imageOrVideo);
        } else {
            model = getOpenGalleryPictureSelectionModel(activity, imageOrVideo);
        }
        // Fixed settings for every call include a camera button, four columns, .jpg output, crop
        // quality 90 and compression at quality 80. With compression always on, the isCompressed
        // checks in the path getters are the ones expected to match. The chain ends with
        // forResult, which opens the screen and reports the chosen items to listener.
        model
                .imageEngine(GlideEngine.createGlideEngine())
                .selectionMode(isMultiSelect ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)//是否多选
                .isSingleDirectReturn(false)//单选直接返回
                .setPictureUIStyle(getPictureSelectorUIStyle())
                .setPictureWindowAnimationStyle(getPictureWindowAnimationStyle())
                .isCamera(true)//是否显示相机按钮
                .isZoomAnim(true)//是否启用缩放动画
                .imageFormat(".jpg")//指定拍照保存图片的格式
                .maxSelectNum(maxSelectNum)//能选择的最大数量
                .minSelectNum(minSelectNum)// 最小选择数量
                .maxVideoSelectNum(maxVideoSelectNumOrKeepSelect)//最多选择几个视频
                .minVideoSelectNum(minVideoSelectNum)//最小选择视频数量
                .videoMaxSecond(videoMaxSecond)//最长几秒视频
                .imageSpanCount(4)
                .isOpenClickSound(false)//是否开启点击声音
                .selectionData(list)
                .recordVideoSecond(maxDuration)// 视频秒数录制
                .recordVideoMinSecond(minDuration)//视频最小录制秒数
                .isPreviewEggs(true)
                .isGif(canSelectGif)
                .isPreviewImage(canPreview)
                .isPreviewVideo(canPreview)
                .isEnablePreviewAudio(canPreview)
                .isEnableCrop(enableCrop)//是否裁剪
                .cropImageWideHigh(width, height)
                .cutOutQuality(90)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)//是否开启圆形裁剪
                .setCropDimmedColor(R.color.white)//圆形裁剪背景色值
                .setCircleDimmedBorderColor(R.color.white)//圆形裁剪边框色值
                .setCircleStrokeWidth(2)//圆形边框粗细
                .showCropFrame(true)//是否显示裁剪矩形边框
                .showCropGrid(true)//是否显示裁剪矩形网格
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .isDragFrame(true)
                .hideBottomControls(true)//是否隐藏裁剪底部控制栏
                .videoQuality(1)//视频录制质量
                .isCompress(true)// 是否压缩
                .compressQuality(80)// 图片压缩后输出质量
                .isMultipleSkipCrop(true)//勾选了多张图片的情况下不走裁剪流程
                .isMultipleRecyclerAnimation(true)//是否开启多选列表动画
                .queryMimeTypeConditions()
                .isReturnEmpty(false)
                .isAndroidQTransform(false)
                .isOriginalImageControl(true)
                .setRecyclerAnimationMode(-1)
                .setLanguage(0)
                .isWithVideoImage(true)//图片和视频是否可以同选
                .isMaxSelectEnabledMask(true)
                .isAutomaticTitleRecyclerTop(true)//自动滚动到顶部
                .forResult(listener);
    }

    /**
     * 打开相机界面
     *
     * @param mimeType 输出的类型
     */
    private PictureSelectionModel getOpenCameraPictureSelectionModel(Activity activity, int mimeType) {
        // mimeType sets whether the camera takes a photo or records video, for example
        // PictureMimeType.ofVideo for recording.
        return PictureSelector.create(activity).openCamera(mimeType);
    }

    /**
     * 打开相册界面
     *
     * @param mimeType 输出的类型
     */
    private PictureSelectionModel getOpenGalleryPictureSelectionModel(Activity activity, int mimeType) {
        // mimeType limits which media the gallery lists: images, videos, or all of them.
        return PictureSelector.create(activity).openGallery(mimeType);
    }

    /**
     * 获取图片选择器的UI
     */
    private PictureSelectorUIStyle getPictureSelectorUIStyle() {
        // Library preset style, shared by every picker screen opened here.
        return PictureSelectorUIStyle.ofNewStyle();
    }

    /**
     * 获取打开和关闭的动画
     */
    private PictureWindowAnimationStyle getPictureWindowAnimationStyle() {
        // A new style object is built on each call.
        PictureWindowAnimationStyle windowAnimationStyle = new PictureWindowAnimationStyle();
        // Screens slide up when opening and slide down when closing.
        windowAnimationStyle.ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out);
        return windowAnimationStyle;
    }

}
