/*
 * Shows a bottom-anchored rating dialog for one person and reports the user's answers through a
 * callback. A single shared instance comes from getInstance(). bottomDialogEvaluation inflates the
 * layout, shows the dialog and stretches it to the screen width. When the dialog is shown it binds
 * the name and avatar and wires the two buttons. Confirming dismisses the dialog and passes three
 * ratings plus a resolved flag, all as strings, to the caller.
 */
package com.lordato.zczl.manager

import android.app.Activity
import android.view.Gravity
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.blankj.utilcode.util.ScreenUtils
import com.lordato.zczl.R
import com.lordato.zczl.utils.GlideUtils
import com.lordato.zczl.views.CircleImageView

class ProjectManager {

    companion object {
        /**
         * The SYNCHRONIZED lazy builds the instance on the first getInstance() call, and
         * concurrent callers all get that same object.
         */
        private val singleton: ProjectManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { 
            ProjectManager()
        }

        @JvmStatic
        fun getInstance() = singleton
    }

    /**
     * The callback gets each rating as Float.toString(), so 3.5 stars becomes "3.5" and an
     * untouched bar becomes "0.0". The fourth value is "1" or "0"; cancelling never calls it.
     */
    fun bottomDialogEvaluation(mContext:Activity,name:String?,url:String?,callback:(String,String,	String,String)->Unit) {

        val dialog = MaterialDialog(mContext)

        dialog.window?.setBackgroundDrawableResource(R.color.transparency)
        dialog.customView(R.layout.bottom_dialog_evaluation, noVerticalPadding = true)
        dialog.cancelable(true)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()

        // Changing the width on the attributes copy has no effect until it is assigned back to the
        // window.
        dialog.window?.apply {
            val params = attributes
            params?.width = ScreenUtils.getAppScreenWidth()

            attributes = params
        }

        // The views are looked up inside the layout passed to customView above.
        dialog.onShow {
            val imgHead:CircleImageView = it.getCustomView().findViewById(R.id.imgHead)
            val tvName:AppCompatTextView = it.getCustomView().findViewById(R.id.tvName)
            val arb1: AppCompatRatingBar = it.getCustomView().findViewById(R.id.arb1)
            val arb2: AppCompatRatingBar = it.getCustomView().findViewById(R.id.arb2)
            val arb3: AppCompatRatingBar = it.getCustomView().findViewById(R.id.arb3)
            val btnCancel: AppCompatButton = it.getCustomView().findViewById(R.id.btnCancel)
            val btnSure: AppCompatButton = it.getCustomView().findViewById(R.id.btnSure)
            val rg: RadioGroup = it.getCustomView().findViewById(R.id.rg)

            tvName.text = name
            GlideUtils.getInstance().picShow(mContext,url,R.mipmap.icon_my_head_default,R.mipmap.icon_my_head_default,imgHead)

            btnCancel.setOnClickListener {
                dialog.dismiss()
            }

            btnSure.setOnClickListener {
                // Dismissing first is harmless, because the rating bars and radio group still hold
                // their values when they are read next.
                dialog.dismiss()

                val s1 = arb1.rating.toString()
                val s2 = arb2.rating.toString()
                val s3 = arb3.rating.toString()
                // Only rb1 gives "1". Any other checked button, or none checked
                // (checkedRadioButtonId is -1), gives "0".
                val isSolve = if (rg.checkedRadioButtonId == R.id.rb1) "1" else "0"

                callback(s1,s2,s3,isSolve)
            }
        }

    }
    
}
