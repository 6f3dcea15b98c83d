/*
 * Builds and shows centered EasyPopup dialogs from layout resources and wires their buttons to
 * callbacks supplied by the caller. One shared instance is reached through getInstance. Every
 * method follows the same path: inflate the given layout, or a default one when layoutId is 0; set
 * focus and dimming; bind views by fixed ids; then show the popup at the center of the anchor
 * view. Every method except versionPop first returns early on a null context or a finishing
 * activity. Buttons dismiss the popup before running the callback.
 */
package com.lordato.zczl.manager

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.AppUtils
import com.lordato.zczl.R
import com.lordato.zczl.pickerview.TypeBean
import com.zyyoona7.popup.EasyPopup

//===================== PopupWindow ============================
class EasyPopupManager {

    companion object {
        /**
         * The SYNCHRONIZED lazy delegate creates the instance once, on first access, even when
         * threads race.
         */
        private val singleton: EasyPopupManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            EasyPopupManager()
        }

        /**
         * JvmStatic lets Java callers write EasyPopupManager.getInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun getInstance() = singleton
    }

    fun getCenterPop(mContext: Context?, title: String?, layoutId: Int, view: View?, callback: () -> Unit) {
        // A Context that is not an Activity passes this check, because the safe cast yields null
        // and null == true is false.
        if (mContext == null || (mContext as? Activity)?.isFinishing == true) {
            return
        }
        // A custom layoutId must still contain tv_cancel, tv_sure and tv_content, because their
        // lookups are dereferenced without null checks.
        val pop = EasyPopup.create().setContentView(mContext, if (layoutId == 0) R.layout.center_pop else layoutId)
            .setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setDimValue(0.4f)
            .apply()

        pop.findViewById<View>(R.id.tv_cancel).setOnClickListener { pop.dismiss() }
        // Only this button reports back. Cancel and an outside touch both close the popup without
        // calling back.
        pop.findViewById<View>(R.id.tv_sure).setOnClickListener {
            pop.dismiss()
            callback()
        }
        // A null title leaves the text that the layout already defines.
        title?.let {
            pop.findViewById<TextView>(R.id.tv_content).text = it
        }
        pop.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    /**
     * Has no finishing-activity guard, and an outside touch cannot close it. The callback runs on
     * every dismissal, however it happens. The popup is returned so the caller can dismiss it
     * later.
     */
    fun versionPop(mContext: Context, view: View,callback: () -> Unit): EasyPopup {
        val pop = EasyPopup.create().setContentView(mContext,R.layout.version_pop)
            .setFocusAndOutsideEnable(false)
            .setBackgroundDimEnable(true)
            .setDimValue(0.4f)
            .apply()

        val tvDes = pop.findViewById<AppCompatTextView>(R.id.tvDes)
        // The app's version name is the only argument to the format string.
        tvDes.text = String.format(mContext.resources.getString(R.string.txt_update_version_des), AppUtils.getAppVersionName())
        pop.setOnDismissListener {
            callback()
        }
        pop.showAtLocation(view, Gravity.CENTER,0,0)
        return pop
    }

    /**
     * Cancel reports 0 and sure reports 1. Both close the popup first, and no background dim is
     * applied.
     */
    fun getQrPop(mContext: Context?,currentCar:String?,sureCar: String?, layoutId: Int, view: View?, callback: (Int) -> Unit) {
        if (mContext == null || (mContext as? Activity)?.isFinishing == true) {
            return
        }
        val pop =
            EasyPopup.create().setContentView(mContext, if (layoutId == 0) R.layout.qr_pop else layoutId)
            .setFocusAndOutsideEnable(false)
            .setBackgroundDimEnable(false)
            .setDimValue(0.4f)
            .apply()

        pop.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            pop.dismiss()
            callback(0)
        }
        pop.findViewById<View>(R.id.tv_sure).setOnClickListener {
            pop.dismiss()
            callback(1)
        }
        val tv_current_car = pop.findViewById<AppCompatTextView>(R.id.tvCurrentCar)
        val tv_sure_car = pop.findViewById<AppCompatTextView>(R.id.tvSureCar)
        tv_current_car.text = currentCar
        tv_sure_car.text = sureCar
        pop.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    fun getDelayedReview(mContext: Activity?, layoutId: Int, view: View?, callback: (Int) -> Unit) {
        // Both click listeners capture this variable, so a wheel selection changes what commit
        // sends. It starts at 1, so committing without picking anything reports the same value as
        // choosing the first entry.
        var index = 1
        if (mContext == null || mContext.isFinishing) {
            return
        }
        val  pop = EasyPopup.create().setContentView(mContext, if (layoutId == 0) R.layout.delayed_review_pop else layoutId)
            .setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setDimValue(0.4f)
            .apply()

        pop.findViewById<View>(R.id.tvCommit).setOnClickListener {
            pop.dismiss()
            callback(index)
        }
        val tv_duration = pop.findViewById<AppCompatTextView>(R.id.tvDuration)
        pop.findViewById<View>(R.id.clt).setOnClickListener {
            // The list is rebuilt on each tap, and every TypeBean id equals its position in the
            // list.
            val list = arrayListOf<TypeBean>().apply {
                add(TypeBean(0, mContext.resources.getString(R.string.txt_time_hour_1)))
                add(TypeBean(1, mContext.resources.getString(R.string.txt_time_hour_2)))
                add(TypeBean(2, mContext.resources.getString(R.string.txt_time_hour_3)))
                add(TypeBean(3, mContext.resources.getString(R.string.txt_time_hour_4)))
                add(TypeBean(4, mContext.resources.getString(R.string.txt_time_hour_5)))
                add(TypeBean(5, mContext.resources.getString(R.string.txt_time_hour_6)))
                add(TypeBean(6, mContext.resources.getString(R.string.txt_time_hour_7)))
                add(TypeBean(7, mContext.resources.getString(R.string.txt_time_hour_8)))
                add(TypeBean(8, mContext.resources.getString(R.string.txt_time_hour_9)))
                add(TypeBean(9, mContext.resources.getString(R.string.txt_time_hour_10)))
                add(TypeBean(10, mContext.resources.getString(R.string.txt_time_hour_11)))
                add(TypeBean(11, mContext.resources.getString(R.string.txt_time_hour_12)))
            }
            // The position from the wheel is turned into a one-based index. For example, position
            // 4 shows the fifth entry's name and sets index to 5.
            LoginManager.getInstance().bottomDialogWheelView(mContext,"",0, list) { position ->
                tv_duration.text = list[position].name
                index = position + 1
            }
        }
        pop.showAtLocation(view,Gravity.CENTER,0,0)
    }

    /**
     * Same flow as getQrPop, except the confirm view id is tv_confirm and no text fields are
     * filled.
     */
    fun getBottomDialog(mContext: Context?, layoutId: Int, view: View?, callback: (Int) -> Unit){
        if (mContext == null || (mContext as? Activity)?.isFinishing == true) {
            return
        }
        val pop =
            EasyPopup.create().setContentView(mContext, if (layoutId == 0) R.layout.bottom_dialog_pop else layoutId)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(false)
                .setDimValue(0.4f)
                .apply()
        pop.findViewById<View>(R.id.tv_cancel).setOnClickListener { pop.dismiss()
            callback(0)}
        pop.findViewById<View>(R.id.tv_confirm).setOnClickListener { pop.dismiss()
            callback(1) }
        pop.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    /**
     * Reports 0 on cancel and 1 on sure, and fills only the current-car text. A null currentCar
     * sets the text to null.
     */
    fun getQrCheck(mContext: Context?, currentCar: String?, layoutId: Int, view: View?, callback: (Int) -> Unit) {
        if (mContext == null || (mContext as? Activity)?.isFinishing == true) {
            return
        }
        val pop =
            EasyPopup.create().setContentView(mContext, if (layoutId == 0) R.layout.qr_check_pop else layoutId)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(false)
                .setDimValue(0.4f)
                .apply()

        pop.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            pop.dismiss()
            callback(0)
        }
        pop.findViewById<View>(R.id.tv_sure).setOnClickListener {
            pop.dismiss()
            callback(1)
        }
        val tv_current_car = pop.findViewById<AppCompatTextView>(R.id.tvCurrentCar)
        tv_current_car.text = currentCar
        pop.showAtLocation(view, Gravity.CENTER, 0, 0)
    }
}
