/*
 * Shows a simple screen whose title text comes from the "first_param" extra and whose back text
 * closes it. The bar color is set through setImmersionBar with c_F3F3F3.
 */
package com.lordato.zczl.ui.activity

import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import kotlinx.android.synthetic.main.activity_work_other.*

class WorkOtherActivity : BaseActivity() {
    override fun initImmersionBar() {
        setImmersionBar(R.color.c_F3F3F3, true)
    }

    override fun getLayoutResId() = R.layout.activity_work_other

    override fun initView() {
        tvTitle.text = intent.getStringExtra("first_param")
        tvBack.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
    }
}
