/*
 * Lets the user pick one of four display languages from a vertical list, highlighting the one in
 * use and applying a new choice only after the server accepts it. initView fills the four-row
 * list, builds the adapter and wires the click handler. initData then sets the adapter's index
 * from the current configuration locale. It relies on initView having created the adapter, since
 * its safe calls would otherwise highlight nothing. Tapping another row maps its position to a
 * language code and calls change, which requests the switch behind a loading dialog and on success
 * hands the matching Locale to LocalUtils.toSetLanguage.
 */
package com.lordato.zczl.ui.digitalLabour

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.lordato.zczl.R
import com.lordato.zczl.adapter.ChangeLanguageAdapter
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.bean.LanguageBean
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.LwRetrofitClient
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.views.recyclerview.RecycleViewDivider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class LwChangeLanguageActivity : BaseActivity() {
    /**
     * Null until initView creates it; the click listener and initData both read it, initData only
     * through safe calls.
     */
    private var adadpter: ChangeLanguageAdapter? = null
    /**
     * Display names in row order; positions 0 to 3 are the same indices used by the click mapping,
     * by initData and by change, so reordering these rows means changing all three.
     */
    var mList = ArrayList<String>()

    override fun initView() {
        findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.editor_switch_language)

        findViewById<AppCompatImageView>(R.id.imgMore).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.rlv).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        mList.add(getString(R.string.txt_china))
        mList.add(getString(R.string.txt_english))
        mList.add(getString(R.string.txt_french))
        mList.add(getString(R.string.txt_es))
        adadpter = ChangeLanguageAdapter(this, mList, R.layout.item_change_project)
        // A tap on the row equal to the adapter's index does nothing, so no request is sent for
        // the language already shown.
        adadpter!!.setOnItemClickListener { parent, view, position ->
            if (adadpter != null && position == adadpter!!.index) {
                // already the current language
            } else {
                // Position picks the code sent to the server, e.g. tapping the third row (position
                // 2) sends "fr"; a position above 3 sends nothing.
                if (position == 0) {
                    change("zh_CN", position)
                } else if (position == 1) {
                    change("en_US", position)
                } else if (position == 2) {
                    change("fr", position)
                } else if (position == 3) {
                    change("spain", position)
                }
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
        // Only the language part of the locale is compared, so any Chinese region yields "zh" and
        // selects row 0.
        val lan = resources.configuration.locale.language
        if (lan != null) {
            when (lan) {
                "zh", "zh-CN" -> {
                    adadpter?.index = 0
                    adadpter?.notifyDataSetChanged()
                    return
                }
                "en" -> {
                    adadpter?.index = 1
                    adadpter?.notifyDataSetChanged()
                    return
                }
                "fr" -> {
                    adadpter?.index = 2
                    adadpter?.notifyDataSetChanged()
                    return
                }
                "es" -> {
                    adadpter?.index = 3
                    adadpter?.notifyDataSetChanged()
                    return
                }
            }
        }

        // A language with no row, or a null one, falls back to highlighting the first row.
        adadpter?.index = 0
        adadpter?.notifyDataSetChanged()
    }

    override fun initImmersionBar() {

    }


    /**
     * position is carried into the observer so onSuccess applies the Locale that matches the code
     * just sent; nothing changes locally unless the request succeeds.
     */
    fun change(lang: String, position: Int) {
        LwRetrofitClient.getInstance().create(ApiService::class.java).change(LocalUtils.lwSeSID, lang)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                // Runs on the main thread because of observeOn; the adapter index is not touched
                // here, the switch goes through LocalUtils instead.
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    when (position) {
                        0 -> LocalUtils.toSetLanguage(LanguageBean("zh", Locale.SIMPLIFIED_CHINESE), 1)
                        1 -> LocalUtils.toSetLanguage(LanguageBean("en", Locale.ENGLISH), 1)
                        2 -> LocalUtils.toSetLanguage(LanguageBean("fr", Locale.FRENCH), 1)
                        3 -> LocalUtils.toSetLanguage(LanguageBean("es", Locale.forLanguageTag("es")), 1)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Closes the dialog opened in doOnSubscribe.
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
