package com.lordato.zczl.ui.fragment

import com.lordato.zczl.R
import com.lordato.zczl.base.BaseFragment

/**
 * The page of the "vehicle manager" work tile, under HouseKeeperActivity's title bar. It has no content
 * of its own yet (like the other work tiles' WorkOtherActivity), so it shows the empty text.
 */
class HouseKeeperFragment : BaseFragment() {
    override fun getLayoutResId(): Int = R.layout.fragment_house_keeper

    override fun initView() {

    }

    override fun initData() {

    }
}
