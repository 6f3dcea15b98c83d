/*
 * Builds login-screen UI on a shared singleton: a terms line whose two agreement phrases open
 * ProtocolActivity, and two bottom-anchored, full-width dialogs for picking from a list. privacy
 * works directly on the text view passed in. Both dialog methods inflate a layout, widen the
 * window after show(), and wire their views inside onShow. Each dialog hands the choice back
 * through a callback and then closes itself. No state is kept between calls, and the Activity
 * passed in is used only for resources, inflation and starting screens.
 */
package com.lordato.zczl.manager

import android.app.Activity
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.content.Intent
import android.text.TextPaint

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.lvfq.pickerview.adapter.ArrayWheelAdapter
import com.lvfq.pickerview.lib.WheelView
import com.lordato.zczl.R
import com.lordato.zczl.adapter.EreaAdapter
import com.lordato.zczl.okhttp.UrlRequest
import com.lordato.zczl.okhttp.response.StatecodeResponse
import com.lordato.zczl.pickerview.TypeBean
import com.lordato.zczl.ui.activity.ProtocolActivity
import com.lordato.zczl.views.letter.MyLetterListView
import com.lordato.zczl.views.recyclerview.RecycleViewDivider

class LoginManager{
    companion object {
        /**
         * Created on the first getInstance() call; SYNCHRONIZED mode keeps concurrent first calls
         * to one shared instance.
         */
        private val singleton by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoginManager() }

        @JvmStatic
        fun getInstance() = singleton
    }
    /**
     * Turns the user-agreement and privacy phrases inside the protocol text into tappable, colored
     * links and sets the result on tv. The protocol string must contain both phrases, because
     * indexOf returns -1 for a missing one and setSpan rejects a negative start.
     */
    fun privacy(mContext: Activity, tv: AppCompatTextView){
        val title = mContext.resources.getString(R.string.txt_protocol)
        val end = mContext.resources.getString(R.string.txt_user_agreement)
        val end1 = mContext.resources.getString(R.string.txt_privacy_agreement)
        val style = SpannableString(title)
        // The search is case-sensitive and finds only the first occurrence, so if a phrase appears
        // twice, only its first copy becomes a link.
        val start = title.indexOf(end, 0, false)
        val start1 = title.indexOf(end1, 0, false)
        style.setSpan(
            object : ClickableSpan() {
                // Lets the base class style the link, then removes the underline.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
                // Opens ProtocolActivity with title and url extras for the user agreement; the
                // second span below does the same for the privacy policy.
                override fun onClick(widget: View) {
                    var intent = Intent(mContext, ProtocolActivity::class.java)
                    intent.putExtra("title", mContext.resources.getString(R.string.txt_user_agreement1))
                    intent.putExtra("url", UrlRequest.getUserAagreement())
                    mContext.startActivity(intent)
                }
            },
            start,
            start + end.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        style.setSpan(
            object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
                override fun onClick(widget: View) {
                    var intent = Intent(mContext, ProtocolActivity::class.java)
                    intent.putExtra("title", mContext.resources.getString(R.string.txt_privacy_agreement1))
                    intent.putExtra("url", UrlRequest.getPrivacy())
                    mContext.startActivity(intent)
                }
            },
            start1,
            start1 + end1.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // A separate color span over the same range as the first link, giving that phrase the
        // c_protocol color.
        style.setSpan(object : ForegroundColorSpan(mContext.resources.getColor(R.color.c_protocol)) {},
            start,
            start + end.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        style.setSpan(object : ForegroundColorSpan(mContext.resources.getColor(R.color.c_protocol)) {},
            start1,
            start1 + end1.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without a link movement method, ClickableSpan.onClick is never called when the text is
        // tapped.
        tv.movementMethod = LinkMovementMethod.getInstance() //设置可点击文本监听
        tv.highlightColor = Color.TRANSPARENT    //设置点击后的颜色为透明
        tv.text = style
    }

    /**
     * Shows a non-cyclic wheel of mList in a bottom sheet titled title, starting at index
     * currentItem, which must be a valid index into mList, and returns the chosen index through
     * callback.
     */
    fun bottomDialogWheelView(mContext: Activity,title:String,currentItem:Int,mList: List<TypeBean?>,callback: (Int) -> Unit){
        var dialog = MaterialDialog(mContext)
        dialog.window?.setBackgroundDrawableResource(R.color.transparency)
        dialog.customView(R.layout.bottom_dialog, noVerticalPadding = true)
            .cancelable(true)
        dialog.window?.setGravity(Gravity.BOTTOM) //底部显示
        dialog.show()
        // The width is applied after show(); if the dialog has no window, lp is null and the width
        // stays unchanged.
        val lp = dialog.window?.attributes // 获取对话框当前的参数值
        lp?.width = ScreenUtils.getAppScreenWidth() // 宽度全屏
        dialog.window?.attributes = lp
        dialog.onShow {
            // The back icon cancels the dialog without calling callback, so the caller gets no
            // result in that case.
            it.getCustomView().findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
                dialog.cancel()
            }
            it.getCustomView().findViewById<AppCompatTextView>(R.id.tv).text = title
            val wvOption = it.getCustomView().findViewById<WheelView>(R.id.wvOption)
            wvOption.adapter = ArrayWheelAdapter(mList)
            wvOption.isCyclic = false
            wvOption.textSize = 16F
            wvOption.currentItem = currentItem
            // Fires when the wheel settles on an item, so a single scroll both closes the sheet
            // and reports wvOption.currentItem to the caller.
            wvOption.setOnItemSelectedListener {
                dialog.dismiss()
                callback(wvOption.currentItem)
            }
        }
    }

    /**
     * Lists areas in a RecyclerView with a letter sidebar, passes the id of the tapped area to
     * callback, and then closes the dialog.
     */
    fun areaDialogWheelView(mContext: Activity,mList: List<StatecodeResponse.BeanData>,callback: (id:String) -> Unit){
        var dialog = MaterialDialog(mContext)
        dialog.window?.setBackgroundDrawableResource(R.color.transparency)
        dialog.customView(R.layout.erea_dialog, noVerticalPadding = true)
            .cancelable(true)
        dialog.window?.setGravity(Gravity.BOTTOM) //底部显示
        dialog.show()
        val lp = dialog.window?.attributes // 获取对话框当前的参数值
        lp?.width = ScreenUtils.getAppScreenWidth() // 宽度全屏
        dialog.window?.attributes = lp
        dialog.onShow {
            it.getCustomView().findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
                dialog.cancel()
            }
            var rlv = it.getCustomView().findViewById<RecyclerView>(R.id.rlv)
            val manager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            val mAdapter = EreaAdapter(mContext,mList,R.layout.area_dialog_item)
            val letter = it.getCustomView().findViewById<MyLetterListView>(R.id.Letter)
            letter.setOnTouchingLetterChangedListener(object : MyLetterListView.OnTouchingLetterChangedListener {
                override fun onTouchingLetterChanged(s: String) { // 滚动到名称与该字母相同的条目
                     // The loop does not stop at a match, so when several names match, the last
                     // one sets the position: matches at 3 and 7 end at 7. With no match, the list
                     // stays where it is.
                     for (i in 0 until mList.size) {
                            if (s == mList[i].name) {
                                manager.scrollToPosition(i)
                            }
                    }
                }
            })
            rlv.addItemDecoration(RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, SizeUtils.dp2px(10F) ,mContext.resources.getColor(R.color.white)));
            rlv.layoutManager = manager
            mAdapter.setInterFace(object : EreaAdapter.EreaInterface{
                // A null id is ignored and the dialog stays open; otherwise callback receives the
                // id before the dialog is dismissed.
                override fun connect(id: String?) {
                    if (id != null) {
                        callback(id)
                        dialog.dismiss()
                    }
                }
            })
            rlv.adapter = mAdapter
        }
    }
}
