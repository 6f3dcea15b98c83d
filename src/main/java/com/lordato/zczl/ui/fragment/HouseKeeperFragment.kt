package com.lordato.zczl.ui.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.lordato.zczl.R
import com.lordato.zczl.adapter.AllApplicationAdapter
import com.lordato.zczl.adapter.LwAllApplicationAdapter
import com.lordato.zczl.adapter.SecAllApplicationAdapter
import com.lordato.zczl.base.BaseFragment
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.LwRetrofitClient
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.SecRetrofitClient
import com.lordato.zczl.okhttp.StirRetrofitClient
import com.lordato.zczl.okhttp.response.MenuResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_house_keeper.*

/**
 * A backend's whole function tree, one row a group with its functions in a grid: the portal's on the
 * "vehicle manager" page (HouseKeeperActivity), a module's on its work tab. A tapped function is counted
 * on that backend, as the homes count their grid's taps, and opens in the module's web view.
 */
class HouseKeeperFragment(private val module: Int = PORTAL) : BaseFragment() {
    override fun getLayoutResId(): Int = R.layout.fragment_house_keeper

    override fun initView() {
        // The tab screens leave the status bar to their fragments; HouseKeeperActivity has a title bar.
        if (module != PORTAL) statusBar.height = BarUtils.getStatusBarHeight()
        rlv.layoutManager = LinearLayoutManager(activity)
    }

    override fun initData() {
        val menu = if (module == STIR) api().StirMenu(sid()) else api().menu(sid())
        menu.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<MenuResponse>(lifecycle) {
                override fun onSuccess(t: MenuResponse?) {
                    super.onSuccess(t)
                    rlv.adapter = adapter(t ?: MenuResponse())
                }
            })
    }

    private fun adapter(groups: MenuResponse): RecyclerView.Adapter<*> = when (module) {
        LAB -> LwAllApplicationAdapter(requireActivity(), groups, R.layout.item_lw_all_application).apply {
            setClickListener(object : LwAllApplicationAdapter.UrlClick { override fun click(id: String) = count(id) })
        }
        SEC -> SecAllApplicationAdapter(requireActivity(), groups, R.layout.item_sec_all_application).apply {
            setClickListener(object : SecAllApplicationAdapter.UrlClick { override fun click(id: String) = count(id) })
        }
        else -> AllApplicationAdapter(requireActivity(), groups, R.layout.item_all_application).apply {
            setClickListener(object : AllApplicationAdapter.UrlClick { override fun click(id: String) = count(id) })
        }
    }

    /** One use of the function [menuid]; the answer is not used. */
    private fun count(menuid: String) {
        val use = if (module == STIR) api().addStirMenuUseTotal(sid(), menuid) else api().addMenuUseTotal(sid(), menuid)
        use.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<Any>(lifecycle) {})
    }

    private fun api(): ApiService = when (module) {
        LAB -> LwRetrofitClient.getInstance()
        SEC -> SecRetrofitClient.getInstance()
        STIR -> StirRetrofitClient.getInstance()
        else -> RetrofitClient.getInstance()
    }.create(ApiService::class.java)

    // labour and safety share their own session; the portal and mixing the portal's
    private fun sid(): String = if (module == LAB || module == SEC) LocalUtils.lwSeSID else LocalUtils.getSID()

    companion object {
        const val PORTAL = 0
        const val LAB = 1
        const val SEC = 2
        const val STIR = 3
    }
}
