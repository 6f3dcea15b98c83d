/*
 * Launches the Phoenix image picker in three variants through a lazily created singleton, all
 * sharing one configuration. show offers the in-picker camera, showPic hides it, and showCamera
 * starts in the second mode with the camera option off. Every variant preselects list, caps the
 * selection at pickNumber and compresses picked images. requestCode is passed to start so the
 * caller can match the returned result.
 */
package com.lordato.zczl.manager

import android.app.Activity

import com.guoxiaoxing.phoenix.core.PhoenixOption
import com.guoxiaoxing.phoenix.core.model.MediaEntity
import com.guoxiaoxing.phoenix.core.model.MimeType
import com.guoxiaoxing.phoenix.picker.Phoenix

class PhoenixManager {

    companion object {
        /**
         * Built on first access and shared afterwards; the synchronized lazy keeps concurrent
         * first accesses to one instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PhoenixManager() }
    }

    /**
     * Gallery mode with the camera entry enabled, so the user can take a photo from inside the
     * picker.
     */
    fun show(mContext: Activity, pickNumber:Int,list: List<MediaEntity>,requestCode: Int){
        // pickedMediaList(list) marks earlier choices as already selected, and minPickNumber(0)
        // sets no lower bound on the selection.
        Phoenix.with()
            .theme(PhoenixOption.THEME_DEFAULT)
            .fileType(MimeType.ofImage())
            .maxPickNumber(pickNumber)
            .minPickNumber(0)
            .spanCount(4)
            .enablePreview(true)
            .enableCamera(true)
            .enableAnimation(true)
            .enableCompress(true)
            .compressPictureFilterSize(1024)
            .compressVideoFilterSize(2018)
            .thumbnailHeight(160)
            .thumbnailWidth(160)
            .enableClickSound(false)
            .pickedMediaList(list)
            .videoFilterTime(0)
            .mediaFilterSize(10000)
            .start(mContext, 1,requestCode) // 1：选择图片
    }

    /**
     * Same settings as show except enableCamera(false), so only existing images can be picked in
     * this mode.
     */
    fun showPic(mContext: Activity, pickNumber:Int,list: List<MediaEntity>,requestCode: Int){
        Phoenix.with()
            .theme(PhoenixOption.THEME_DEFAULT)
            .fileType(MimeType.ofImage())
            .maxPickNumber(pickNumber)
            .minPickNumber(0)
            .spanCount(4)
            .enablePreview(true)
            .enableCamera(false)
            .enableAnimation(true)
            .enableCompress(true)
            .compressPictureFilterSize(1024)
            .compressVideoFilterSize(2018)
            .thumbnailHeight(160)
            .thumbnailWidth(160)
            .enableClickSound(false)
            .pickedMediaList(list)
            .videoFilterTime(0)
            .mediaFilterSize(10000)
            .start(mContext,  1,requestCode) // 1：选择图片
    }

    /**
     * Same settings as showPic; the only difference is the mode value passed to start.
     */
    fun showCamera(mContext: Activity,pickNumber:Int,list: List<MediaEntity>,requestCode: Int){
        Phoenix.with()
            .theme(PhoenixOption.THEME_DEFAULT)
            .fileType(MimeType.ofImage())
            .maxPickNumber(pickNumber)
            .minPickNumber(0)
            .spanCount(4)
            .enablePreview(true)
            .enableCamera(false)
            .enableAnimation(true)
            .enableCompress(true)
            .compressPictureFilterSize(1024)
            .compressVideoFilterSize(2018)
            .thumbnailHeight(160)
            .thumbnailWidth(160)
            .enableClickSound(false)
            .pickedMediaList(list)
            .videoFilterTime(0)
            .mediaFilterSize(10000)
            .start(mContext,  2,requestCode) // 2：拍照
    }

}
