/*
 * Hosts a ProjectDetailFragment built from the "first_param" string extra. The fragment is shown
 * in R.id.fragmentProject through showFragment under the label "项目详情". The status bar is set up by
 * StatusBarUtils instead of the base class bar.
 */
package com.lordato.zczl.ui.activity

import android.os.Bundle
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.ui.fragment.ProjectDetailFragment
import com.lordato.zczl.utils.StatusBarUtils

class ProjectDetailActivity : BaseActivity() {
    private var projectDetailFragment: ProjectDetailFragment? = null

    override fun getLayoutResId() = R.layout.activity_project_detail

    override fun initView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the base class already sees it during its own creation.
        isShowBar = false
        super.onCreate(savedInstanceState)
        StatusBarUtils.with(this).init()
    }

    override fun initData() {
        // The !! throws if the extra is missing, so callers must always supply it.
        val item = intent.getStringExtra("first_param")!!
        projectDetailFragment = ProjectDetailFragment(item)
        showFragment(
            projectDetailFragment!!,
            "项目详情",
            R.id.fragmentProject
        )
    }


    override fun initImmersionBar() {
    }
}
