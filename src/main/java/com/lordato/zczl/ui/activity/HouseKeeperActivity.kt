/*
 * Shows a HouseKeeperFragment in R.id.work_house under the tag "zhongcaiguanli", titled with the
 * "first_param" intent extra; the back text finishes the screen.
 */
package com.lordato.zczl.ui.activity

import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.ui.fragment.HouseKeeperFragment
import kotlinx.android.synthetic.main.activity_house_keeper.*

class HouseKeeperActivity : BaseActivity() {

    private var fragment: HouseKeeperFragment? = null;

    override fun getLayoutResId(): Int {
        return R.layout.activity_house_keeper
    }

    override fun initImmersionBar() {

    }

    override fun initView() {
        // If the extra is missing, getStringExtra returns null and the title stays empty.
        tvTitle.setText(intent.getStringExtra("first_param"))
        tvBack.setOnClickListener {
            finish()
        }
        fragment = HouseKeeperFragment()
        showFragment(fragment as HouseKeeperFragment, "zhongcaiguanli", R.id.work_house)
    }

    override fun initData() {

    }
}
