/*
 * Lists the projects the user can switch to and makes the chosen one current on both the server
 * and the device. initData calls myproject, which fills mList from the server response and, for
 * managers, puts an extra all-projects entry first. The click handler in initView passes the row
 * position to changecurrent. changecurrent sends that row's project id and, only on success,
 * updates the cached user info, the saved project id and RxBus listeners before closing. Positions
 * index straight into mList, so the order built in myproject decides what each click refers to.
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
import com.lordato.zczl.adapter.ChangeProjectAdapter
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.hawk.HawkUtils
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.MyProjectResponse
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.UserinfoResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.views.recyclerview.RecycleViewDivider
import com.lordato.zczl.views.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class ChangeProjectActivity : BaseActivity() {
    /**
     * Filled only by myproject, so it stays empty and shows no rows until that request succeeds.
     */
    var mList: ArrayList<MyProjectResponse.Data> = ArrayList()
    override fun getLayoutResId(): Int {
        return R.layout.activity_change_project
    }

    override fun initView() {
        findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.editor_switch_project)
        findViewById<AppCompatImageView>(R.id.imgMore).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rlv).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adadpter = ChangeProjectAdapter(this, mList, R.layout.item_change_project)
        adadpter?.setOnItemClickListener { adapter, view, position ->
            if (adadpter != null && position == adadpter?.index) {
                return@setOnItemClickListener
            }
            changecurrent(position)
        }
        findViewById<RecyclerView>(R.id.rlv).addItemDecoration(
            RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, SizeUtils.dp2px(12f), resources
                    .getColor(R.color.normalBg)
            )
        )
        findViewById<RecyclerView>(R.id.rlv).adapter = adadpter
    }

    private var adadpter: ChangeProjectAdapter? = null
    override fun initImmersionBar() {

    }

    override fun initData() {
        myproject()
    }

    /**
     * Shows the dialog while loading and closes it in onFinish, the same pattern changecurrent
     * uses.
     */
    private fun myproject() {
        RetrofitClient.getInstance()
            .create(ApiService::class.java)
            .myproject(LocalUtils.getSID())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<MyProjectResponse>(lifecycle) {
                override fun onSuccess(t: MyProjectResponse?) {
                    super.onSuccess(t)
                    if (t != null) {
                        // When key_manager holds "1", a row with id "0" and the all-systems title
                        // is added first, shifting every server project down by one. With three
                        // projects a manager sees four rows, and row 1 is the first server
                        // project.
                        if ("1" == SPUtils.getInstance().getString("key_manager")) {
                            val all = MyProjectResponse.Data().apply {
                                id = "0"
                                title = getString(R.string.txt_all_sys)
                            }
                            mList.add(all)
                        }
                        // Items are appended rather than replacing the list, and a null response
                        // leaves both the list and the adapter untouched.
                        mList.addAll(t)
                        adadpter?.notifyDataSetChanged()
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissDialog()

                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    /**
     * position comes from the clicked row and must lie within mList. The same index is read again
     * inside onSuccess, so mList is expected to be unchanged in the meantime.
     */
    private fun changecurrent(position: Int) {
        RetrofitClient.getInstance()
            .create(ApiService::class.java)
            .changecurrent(LocalUtils.getSID(), mList.get(position).id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    // The cached value under hawk_personal_data is cast to UserinfoResponse, given
                    // the new project id and title, and written back. If nothing is cached there,
                    // this step is skipped.
                    HawkUtils.getInstance().getHawk("hawk_personal_data")?.apply {
                        (this as UserinfoResponse).apply {
                            projectid = mList.get(position).id
                            projecttitle = mList.get(position).title
                            HawkUtils.getInstance().putHawk("hawk_personal_data", this)
                        }
                    }
                    // The project id is also stored under key_project_id in the default SPUtils
                    // store, whether or not cached user info existed.
                    SPUtils.getInstance().put(
                        "key_project_id",
                        mList.get(position).id
                    )
                    // Both events are posted after the stores are updated: personal-data renewal
                    // first, then the project switch.
                    RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_RENEW_PERSONAL_DATA))
                    RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_PROJECT))
                    toast(getString(R.string.toast_switch_success))
                    finish()
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissDialog()

                }

                // No handling beyond ApiObserver's own. The list, the cached user info and the
                // stored project id stay as they were.
                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

}
