/*
 * Offers a two-item chooser, take a photo or pick from the album, and starts the matching
 * MyMediaSelector action for the tapped row. The caller's OnResultCallbackListener is passed
 * straight through, so results reach it from the selector, not from this dialog.
 */
package com.lordato.zczl.media

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lordato.zczl.R

class DialogUtil {

    companion object {

        fun showPhotoSelectDialog(activity: Activity,listener: OnResultCallbackListener<LocalMedia>) {
            val sourceArray =
                listOf(activity.getString(R.string.live_take_photo), activity.getString(R.string.live_photo_album))

            MaterialDialog(activity)
                .title(R.string.live_please_choice_photo_from)
                .listItems(items = sourceArray, waitForPositiveButton = false) { dialog, index, text ->
                    when (index) {
                        0 -> {
                            MyMediaSelector.getInstance().openCameraForImage(activity,listener)
                        }
                        1 -> {
                            MyMediaSelector.getInstance().selectorSingleImage(activity,false,listener)
                        }
                    }
                }
                .show()
        }
    }
}
