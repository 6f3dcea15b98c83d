/*
 * Lists the projects the user can switch to and tells the server which one becomes current.
 * initData calls myproject, which appends the fetched projects to mList, putting an extra "all"
 * row first for managers, and refreshes the adapter that initView built over the same list.
 * Tapping a row other than the adapter's index calls changecurrent with that position. On success
 * the chosen id is saved in SharedPreferences through SPUtils under "key_project_id", two RxBus
 * events are posted, a toast is shown and the activity closes. Both requests show a loading dialog
 * while they run and dismiss it in onFinish.
 */
package com.lordato.zczl.ui.digitalLabour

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
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.LwRetrofitClient
import com.lordato.zczl.okhttp.MyProjectResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.views.recyclerview.RecycleViewDivider
import com.lordato.zczl.views.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LwChangeProjectActivity : BaseActivity() {
    /**
     * Created in initView and used by myproject and the click listener; its index is compared with
     * the tapped position.
     */
    private var adadpter: ChangeProjectAdapter? = null
    /**
     * The same list instance is handed to the adapter, so rows appended by myproject appear after
     * notifyDataSetChanged.
     */
    var mList = ArrayList<MyProjectResponse.Data>()

    override fun initView() {

        findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.editor_switch_project)

        findViewById<AppCompatImageView>(R.id.imgMore).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.rlv).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adadpter = ChangeProjectAdapter(this, mList, R.layout.item_change_project)
        // Tapping the row whose position equals the adapter's index sends no request.
        adadpter!!.setOnItemClickListener { parent, view, position ->
            if (adadpter != null && position == adadpter!!.index) {
                // already the current project
            } else {
                changecurrent(position)
            }
        }
        findViewById<RecyclerView>(R.id.rlv).addItemDecoration(
            RecycleViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                SizeUtils.dp2px(12f), resources.getColor(R.color.normalBg)
            )
        )
        findViewById<RecyclerView>(R.id.rlv).adapter = adadpter

    }

    override fun initData() {
        myproject()
    }

    override fun initImmersionBar() {

    }

    private fun myproject() {
        LwRetrofitClient.getInstance().create(ApiService::class.java).myproject(LocalUtils.lwSeSID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<MyProjectResponse>(lifecycle) {
                override fun onSuccess(t: MyProjectResponse?) {
                    super.onSuccess(t)
                    // A null body leaves the list empty.
                    if (t != null) {
                        // managers get an extra "all" entry with id "0" at the top
                        if ("1" == SPUtils.getInstance().getString("key_manager")) {
                            val bean = MyProjectResponse.Data()
                            bean.id = "0";
                            bean.title = getString(R.string.txt_all_sys)
                            mList.add(bean)
                        }
                        // Server rows follow the optional "all" row, so for a manager position 1
                        // is the first server project and for others it is the second.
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

    private fun changecurrent(position: Int) {
        // The id is read from mList by position, so with the manager row present, tapping position
        // 0 sends id "0".
        LwRetrofitClient.getInstance().create(ApiService::class.java).changecurrent(LocalUtils.lwSeSID, mList.get(position).id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    // Saved only after the server confirms the switch, reading mList again at the
                    // same position.
                    SPUtils.getInstance().put("key_project_id", mList.get(position).id)
                    // Posted after the id is saved, so any handler reading key_project_id gets the
                    // new value; if getDefault returns null the safe call skips the post.
                    RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_RENEW_PERSONAL_DATA))
                    RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_PROJECT))
                    toast(getString(R.string.toast_switch_success))
                    // The screen closes only on success; after a failed request it stays open for
                    // another try.
                    finish()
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

    override fun getLayoutResId(): Int {
        return R.layout.activity_change_project
    }

}
