/*
 * Builds the work tab: a two-image banner with a circle indicator at the top and a two-column grid
 * of seven work entries below it. Everything is set up in initView from bundled resources, so
 * initData has nothing to load. Tapping an entry opens one of two activities and passes the
 * entry's label along as the first_param extra.
 */
package com.lordato.zczl.ui.fragment

import android.content.Intent
import android.graphics.Color
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.util.BannerUtils
import com.lordato.zczl.R
import com.lordato.zczl.adapter.ImageAdapter
import com.lordato.zczl.adapter.WorkAdapter
import com.lordato.zczl.base.BaseFragment
import com.lordato.zczl.ui.activity.HouseKeeperActivity
import com.lordato.zczl.ui.activity.WorkOtherActivity
import com.lordato.zczl.views.recyclerview.RecycleViewReportDivider
import kotlinx.android.synthetic.main.fragment_work.*

class WorkFragment : BaseFragment() {
    var adapter: WorkAdapter? = null
    var mList = ArrayList<String>()

    override fun initView() {
        var list = arrayListOf<Int>()
        list.add(R.mipmap.banner01)
        list.add(R.mipmap.banner02)
        // The synthetic view is cast to the generic Banner type so the Int-based ImageAdapter can
        // be set, and the lifecycle observer ties the banner to the activity's lifecycle.
        val banner = imgBanner as Banner<Int, ImageAdapter>
        val indicator = CircleIndicator(activity)
        banner.addBannerLifecycleObserver(activity)
        banner.setBannerRound(20f)
        banner.setIndicator(indicator)
        banner.setAdapter(ImageAdapter(list))
        indicator.indicatorConfig.apply {
            setNormalColor(Color.parseColor("#88ffffff"))
            setSelectedColor(Color.parseColor("#FF9000"))
            setNormalWidth(BannerUtils.dp2px(7f))
        }
        // Order matters: the click handler routes by position, so the first label here is the one
        // that opens HouseKeeperActivity.
        mList.add(resources.getString(R.string.txt_work_1))
        mList.add(resources.getString(R.string.txt_work_2))
        mList.add(resources.getString(R.string.txt_work_3))
        mList.add(resources.getString(R.string.txt_work_4))
        mList.add(resources.getString(R.string.txt_work_5))
        mList.add(resources.getString(R.string.txt_work_6))
        mList.add(resources.getString(R.string.txt_work_7))
        rlv.layoutManager = GridLayoutManager(activity, 2)
        adapter = WorkAdapter(activity!!, mList, R.layout.item_work)
        rlv.addItemDecoration(RecycleViewReportDivider(SizeUtils.dp2px(10f), SizeUtils.dp2px(10f), 2))
        // Position 0 goes to HouseKeeperActivity, and positions 1 to 6 all go to
        // WorkOtherActivity, each receiving mList[position] as its label.
        adapter?.setOnItemClickListener { adapter, view, position ->
            if (position == 0) {
                var intent = Intent(
                    activity,
                    HouseKeeperActivity::class.java
                )
                intent.putExtra("first_param", mList[position])
                startActivity(intent)
            } else {
                var intent = Intent(
                    activity,
                    WorkOtherActivity::class.java
                )
                intent.putExtra("first_param", mList[position])
                startActivity(intent)
            }
        }
        rlv.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_work
    }

    override fun initData() {

    }
}
