/*
 * Builds and shows a loading dialog whose body is a caller-supplied layout holding an animated
 * indicator, and exposes the indicator names that can go in it. A caller picks a name from one of
 * the getters and passes it with the layout to showLoadingDialog, which returns the shown dialog
 * or null. The title argument doubles as a flag: the literal text "false" both blanks the message
 * and makes the dialog non-cancelable. No state is kept between calls, and every dialog is built
 * fresh.
 */
package com.lordato.zczl.utils

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.wang.avi.AVLoadingIndicatorView
import com.lordato.zczl.R

/**
 * Only the companion object is used, and the class holds no instance state.
 */
class MaterialDialogUtils {
    companion object {

        /**
         * Each value is handed unchanged to AVLoadingIndicatorView.setIndicator, so its spelling
         * must match an indicator name that view accepts; the constants are private and reached
         * only through the getters below.
         */
        private const val BallPulseIndicator = "BallPulseIndicator"
        private const val BallGridPulseIndicator = "BallGridPulseIndicator"
        private const val BallClipRotateIndicator = "BallClipRotateIndicator"
        private const val BallClipRotatePulseIndicator = "BallClipRotatePulseIndicator"
        private const val SquareSpinIndicator = "SquareSpinIndicator"
        private const val BallClipRotateMultipleIndicator = "BallClipRotateMultipleIndicator"
        private const val BallPulseRiseIndicator = "BallPulseRiseIndicator"
        private const val BallRotateIndicator = "BallRotateIndicator"
        private const val CubeTransitionIndicator = "CubeTransitionIndicator"
        private const val BallZigZagIndicator = "BallZigZagIndicator"
        private const val BallZigZagDeflectIndicator = "BallZigZagDeflectIndicator"
        private const val BallTrianglePathIndicator = "BallTrianglePathIndicator"
        private const val BallScaleIndicator = "BallScaleIndicator"
        private const val LineScaleIndicator = "LineScaleIndicator"
        private const val LineScalePartyIndicator = "LineScalePartyIndicator"
        private const val BallScaleMultipleIndicator = "BallScaleMultipleIndicator"
        private const val BallPulseSyncIndicator = "BallPulseSyncIndicator"
        private const val BallBeatIndicator = "BallBeatIndicator"
        private const val LineScalePulseOutIndicator = "LineScalePulseOutIndicator"
        private const val LineScalePulseOutRapidIndicator = "LineScalePulseOutRapidIndicator"
        private const val BallScaleRippleIndicator = "BallScaleRippleIndicator"
        private const val BallScaleRippleMultipleIndicator = "BallScaleRippleMultipleIndicator"
        private const val BallSpinFadeLoaderIndicator = "BallSpinFadeLoaderIndicator"
        private const val LineSpinFadeLoaderIndicator = "LineSpinFadeLoaderIndicator"
        private const val TriangleSkewSpinIndicator = "TriangleSkewSpinIndicator"
        private const val PacmanIndicator = "PacmanIndicator"
        private const val BallGridBeatIndicator = "BallGridBeatIndicator"
        private const val SemiCircleSpinIndicator = "SemiCircleSpinIndicator"

        /**
         * 加载中Dialog
         */
        fun showLoadingDialog(mContext: Activity, title: String?, layout: Int, indicator: String): MaterialDialog? {
            // No dialog is shown on an activity that is finishing or destroyed, since attaching a
            // window there fails; callers must therefore handle a null result instead of a dialog.
            if (mContext.isFinishing || mContext.isDestroyed) {
                return null
            }
            return mContext.let {
                // A title of "false" gives an empty message and a dialog the user cannot cancel;
                // any other value is shown as the message and leaves the dialog cancelable, e.g.
                // null becomes an empty message on a dialog that can still be cancelled.
                MaterialDialog(it).message(text = if ("false" == title) "" else title.orEmpty()).cancelable("false" != title)
                    .apply {
                        // A transparent window background lets only the custom layout show,
                        // without the dialog's own frame colour.
                        window?.setBackgroundDrawableResource(R.color.transparency)
                        // The layout is attached before show(), so it is already part of the
                        // dialog when the indicator is looked up afterwards.
                        customView(layout, scrollable = true)
                        show()
                        // The layout must contain an AVLoadingIndicatorView with id avi; the
                        // result is typed non-null, so a layout without that view fails here after
                        // the dialog is already on screen.
                        val indicatorView: AVLoadingIndicatorView = this.findViewById(R.id.avi)
                        indicatorView.setIndicator(indicator)
                    }
            }
        }


        /**
         * Each getter only returns its matching constant, so callers outside the class can choose
         * a name for the indicator argument of showLoadingDialog.
         */
        fun getBallPulseIndicator(): String {
            return BallPulseIndicator
        }

        fun getBallGridPulseIndicator(): String {
            return BallGridPulseIndicator
        }

        fun getBallClipRotateIndicator(): String {
            return BallClipRotateIndicator
        }

        fun getBallClipRotatePulseIndicator(): String {
            return BallClipRotatePulseIndicator
        }

        fun getSquareSpinIndicator(): String {
            return SquareSpinIndicator
        }

        fun getBallClipRotateMultipleIndicator(): String {
            return BallClipRotateMultipleIndicator
        }

        fun getBallPulseRiseIndicator(): String {
            return BallPulseRiseIndicator
        }

        fun getBallRotateIndicator(): String {
            return BallRotateIndicator
        }

        fun getCubeTransitionIndicator(): String {
            return CubeTransitionIndicator
        }

        fun getBallZigZagIndicator(): String {
            return BallZigZagIndicator
        }

        fun getBallZigZagDeflectIndicator(): String {
            return BallZigZagDeflectIndicator
        }

        fun getBallTrianglePathIndicator(): String {
            return BallTrianglePathIndicator
        }

        fun getBallScaleIndicator(): String {
            return BallScaleIndicator
        }

        fun getLineScaleIndicator(): String {
            return LineScaleIndicator
        }

        fun getLineScalePartyIndicator(): String {
            return LineScalePartyIndicator
        }

        fun getBallScaleMultipleIndicator(): String {
            return BallScaleMultipleIndicator
        }

        fun getBallPulseSyncIndicator(): String {
            return BallPulseSyncIndicator
        }

        fun getBallBeatIndicator(): String {
            return BallBeatIndicator
        }

        fun getLineScalePulseOutIndicator(): String {
            return LineScalePulseOutIndicator
        }

        /**
         * Unlike its neighbours this one is a property: Kotlin callers read
         * lineScalePulseOutRapidIndicator, while Java sees it as
         * getLineScalePulseOutRapidIndicator() on the companion.
         */
        val lineScalePulseOutRapidIndicator: String get() {
            return LineScalePulseOutRapidIndicator
        }

        fun getBallScaleRippleIndicator(): String {
            return BallScaleRippleIndicator
        }

        fun getBallScaleRippleMultipleIndicator(): String {
            return BallScaleRippleMultipleIndicator
        }

        fun getBallSpinFadeLoaderIndicator(): String {
            return BallSpinFadeLoaderIndicator
        }

        fun getLineSpinFadeLoaderIndicator(): String {
            return LineSpinFadeLoaderIndicator
        }

        fun getTriangleSkewSpinIndicator(): String {
            return TriangleSkewSpinIndicator
        }

        fun getPacmanIndicator(): String {
            return PacmanIndicator
        }

        fun getBallGridBeatIndicator(): String {
            return BallGridBeatIndicator
        }

        fun getSemiCircleSpinIndicator(): String {
            return SemiCircleSpinIndicator
        }

    }
}
