/*
 * Lets the user choose between two map providers and stores the choice on the device without any
 * server call. initView fills the two row titles and marks the saved choice by setting the adapter
 * index from LocalUtils.getMapType. A click on any other row saves that position, posts
 * RX_SWITCH_MAP on RxBus, shows a toast and closes the screen.
 */
package com.lordato.zczl.ui.activity

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.lordato.zczl.R
import com.lordato.zczl.adapter.ChangeLanguageAdapter
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.views.recyclerview.RecycleViewDivider
import com.lordato.zczl.views.toast
import java.util.ArrayList

class ChangeMapActivity : BaseActivity() {
    var mList: ArrayList<String> = ArrayList()
    override fun getLayoutResId(): Int {
        // Shares the project-switching layout and its view ids with the other switch screens.
        return R.layout.activity_change_project
    }

    override fun initView() {
        findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.editor_switch_map)
        findViewById<AppCompatImageView>(R.id.imgMore).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rlv).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The stored map type is the row position, so this order fixes its meaning: 0 for the
        // first title and 1 for the second.
        mList.add(getString(R.string.txt_gaode_map))
        mList.add(getString(R.string.txt_google_map))
        adadpter = ChangeLanguageAdapter(this, mList, R.layout.item_change_project)
        adadpter?.setOnItemClickListener { adapter, view, position ->
            if (adadpter != null && position == adadpter?.index) {
                return@setOnItemClickListener
            }
            // The position is written under key_map in the SPUtils store named nonono before the
            // event is posted and the screen is closed.
            SPUtils.getInstance("nonono").put("key_map", position)
            RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_MAP))
            toast(getString(R.string.toast_switch_success))
            finish()
        }
        // Set before the adapter is attached to the RecyclerView, so the first layout already
        // shows the marker without a notify call.
        adadpter?.index= LocalUtils.getMapType()
        findViewById<RecyclerView>(R.id.rlv).addItemDecoration(
            RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, SizeUtils.dp2px(12f), resources
                    .getColor(R.color.normalBg)
            )
        )
        findViewById<RecyclerView>(R.id.rlv).adapter = adadpter
    }

    private var adadpter: ChangeLanguageAdapter? = null
    override fun initImmersionBar() {

    }

    override fun initData() {

    }

}
