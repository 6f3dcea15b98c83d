/*
 * Shows a fixed screen for an upcoming message: a white background, a title from resources and a
 * back button, with the more icon hidden and no data loaded.
 */
package com.lordato.zczl.ui.activity

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity

class MessageUpcomingDetailActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_message_upcoming_detail
    }

    override fun initView() {
        findViewById<ConstraintLayout>(R.id.cltBg).setBackgroundResource(R.color.white)
        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener { finish() }
        findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.txt_message_upcoming_des)
        findViewById<AppCompatImageView>(R.id.imgMore).visibility = View.GONE
    }

    override fun initData() {

    }

    override fun initImmersionBar() {
        // Tints the immersion bar white to match the background that initView sets on cltBg.
        setImmersionBar(R.color.white, true)
    }

}
