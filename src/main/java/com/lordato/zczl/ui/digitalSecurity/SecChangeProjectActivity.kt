/*
 * Lists the projects the server returns for the session id, optionally headed by an "all" entry,
 * and makes a tapped project current. initData loads the rows through myproject(). changecurrent()
 * asks the server to switch, then stores the id under "key_project_id", posts two RxBus events and
 * closes the screen. mList is shared by the adapter and both requests, so a tapped position
 * indexes straight into it.
 */
package com.lordato.zczl.ui.digitalSecurity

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
import com.lordato.zczl.okhttp.MyProjectResponse
import com.lordato.zczl.okhttp.SecRetrofitClient
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.views.recyclerview.RecycleViewDivider
import com.lordato.zczl.views.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class SecChangeProjectActivity : BaseActivity() {
    /**
     * Backs the adapter directly. It stays empty, and no row can be tapped, until myproject
     * succeeds.
     */
    var mList: ArrayList<MyProjectResponse.Data>  = ArrayList()
    override fun getLayoutResId(): Int {
        return R.layout.activity_change_project
    }
    private var adadpter: ChangeProjectAdapter? = null
    override fun initView() {
        findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.editor_switch_project)
        findViewById<AppCompatImageView>(R.id.imgMore).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rlv).layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        adadpter = ChangeProjectAdapter(this, mList,  R.layout.item_change_project)
        // Taps on the row equal to the adapter's index are ignored; any other position goes to
        // changecurrent.
        adadpter?.setOnItemClickListener { _, _, position ->
            if (position == adadpter?.index) {
                // already the current project, nothing to do
            } else {
                changecurrent(position)
            }

        }
        findViewById<RecyclerView>(R.id.rlv).addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.VERTICAL, SizeUtils.dp2px(12f), resources.getColor(R.color.normalBg)))
        findViewById<RecyclerView>(R.id.rlv).adapter = adadpter
    }

    override fun initData() {
      // The project list is fetched each time initData runs; the screen has no local copy to fall
      // back on.
      myproject()
    }

    private fun myproject() {
        val body =
            SecRetrofitClient.getInstance().create(ApiService::class.java)
                .myproject(LocalUtils.lwSeSID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showDialog()
                }
        body.subscribe(
            object :
                ApiObserver<MyProjectResponse>(lifecycle) {
                override fun onSuccess(bean: MyProjectResponse?) {
                    super.onSuccess(bean)
                    if (bean != null) {
                            // When the stored "key_manager" value is "1", an extra entry with id
                            // "0" and the all-system title goes first. This shifts server projects
                            // down by one, so two projects fill positions 1 and 2.
                            if("1" == SPUtils.getInstance().getString("key_manager")){
                                var al = MyProjectResponse.Data()
                                al.id = "0"
                                al.title =  getString(R.string.txt_all_sys)
                                mList.add(al)
                            }
                        // Appends without clearing mList, so a second successful load would add
                        // the rows again.
                        mList.addAll(bean)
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
            }
        )
    }

    /**
     * Reads mList[position].id both to build the request and again in onSuccess, relying on mList
     * not changing while the call is pending.
     */
    private fun changecurrent(position: Int) {
        val body =
            SecRetrofitClient.getInstance().create(ApiService::class.java)
                .changecurrent(LocalUtils.lwSeSID,mList[position].id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showDialog()
                }
        body.subscribe(
            object :
                ApiObserver<Any>(lifecycle) {
                override fun onSuccess(bean: Any?) {
                    super.onSuccess(bean)
                    // The id is saved locally only after the server accepts the switch. The two
                    // events let other listeners refresh personal data and react to the new
                    // project before this screen finishes.
                    SPUtils.getInstance().put("key_project_id",mList[position].id)
                    RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_RENEW_PERSONAL_DATA))
                    RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_PROJECT))
                    toast(this@SecChangeProjectActivity, getString(R.string.toast_switch_success))
                    finish()
                }

                override fun onFinish() {
                    super.onFinish()
                    // Closes the dialog opened in doOnSubscribe.
                    dismissDialog()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)

                }
            }
        )
    }
    override fun initImmersionBar() {
    }

}
