/*
 * Lets the user pick the app language from four fixed rows, tells the server about the choice, and
 * applies it locally only after the server accepts it. initView builds the row titles and the
 * adapter, and wires row clicks to change. initData then marks the row that matches the current
 * configuration locale by setting the adapter's index. change sends the session id and a language
 * code and shows a dialog while the request runs. On success it calls LocalUtils.toSetLanguage
 * with a locale chosen by the same row position.
 */
package com.lordato.zczl.ui.activity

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
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.views.recyclerview.RecycleViewDivider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Locale

class ChangeLanguageActivity : BaseActivity() {
    /**
     * Row titles in a fixed order. Positions 0 to 3 here must stay in step with the codes in the
     * click handler, the index values in initData and the cases in change.
     */
    var mList: ArrayList<String> = ArrayList()
    override fun getLayoutResId(): Int {
        // Reuses the project-switching layout, so initView expects it to contain tvTitle, imgMore,
        // imgBack and rlv.
        return R.layout.activity_change_project
    }

    override fun initView() {
        findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.editor_switch_language)
        findViewById<AppCompatImageView>(R.id.imgMore).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rlv).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mList.add(getString(R.string.txt_china))
        mList.add(getString(R.string.txt_english))
        mList.add(getString(R.string.txt_french))
        mList.add(getString(R.string.txt_es))
        adadpter = ChangeLanguageAdapter(this, mList, R.layout.item_change_project)
        // Tapping the row already marked by index returns early and sends no request. For example,
        // with a French locale index is 2, so tapping the third row does nothing.
        adadpter?.setOnItemClickListener { adapter, view, position ->
            if (adadpter != null && position == adadpter?.index) {
                return@setOnItemClickListener
            }
            // Each position maps to the code sent to the server: 0 zh_CN, 1 en_US, 2 fr, 3 spain.
            // Any other position sends nothing.
            when (position) {
                0 -> {
                    change("zh_CN", position)
                }
                1 -> {
                    change("en_US", position)
                }
                2 -> {
                    change("fr", position)
                }
                3 -> {
                    change("spain", position)
                }
            }
        }
        findViewById<RecyclerView>(R.id.rlv).addItemDecoration(
            RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, SizeUtils.dp2px(12f), resources
                    .getColor(R.color.normalBg)
            )
        )
        findViewById<RecyclerView>(R.id.rlv).adapter = adadpter
    }

    /**
     * Created in initView; until then every adadpter?. call in this class does nothing.
     */
    private var adadpter: ChangeLanguageAdapter? = null
    override fun initImmersionBar() {

    }

    override fun initData() {
        // Only the language part of the locale is compared, so Spanish for any country still maps
        // to row 3, and unmatched languages fall back to row 0. notifyDataSetChanged redraws the
        // list so the marker moves to the new index.
        when (resources.configuration.locale.language) {
            "zh-CN", "zh" -> {
                adadpter?.index = 0
                adadpter?.notifyDataSetChanged()
            }
            "en" -> {//ENGLISH
                adadpter?.index = 1
                adadpter?.notifyDataSetChanged()
            }
            "fr" -> {//法语
                adadpter?.index = 2
                adadpter?.notifyDataSetChanged()
            }
            "es" -> {//西班牙语
                adadpter?.index = 3
                adadpter?.notifyDataSetChanged()
            }
            else -> {
                adadpter?.index = 0
                adadpter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * position must be one of 0 to 3 from the click handler. lang is what the server receives,
     * while position picks the locale applied again in onSuccess.
     */
    fun change(lang: String, position: Int) {
        // The request runs on the io scheduler and its result is handled on the main thread.
        // showDialog runs on subscription and dismissDialog runs in onFinish, so the dialog
        // brackets the call.
        RetrofitClient.getInstance()
            .create(ApiService::class.java)
            .change(LocalUtils.getSID(), lang)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                // The local language changes only here, after the server call succeeds. If the
                // call fails, the current language and the adapter index stay as they are.
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    when (position) {
                        0 -> {
                            LocalUtils.toSetLanguage(
                                LanguageBean(
                                    "zh",
                                    Locale.SIMPLIFIED_CHINESE
                                ), 1
                            )
                        }
                        1 -> {
                            LocalUtils.toSetLanguage(
                                LanguageBean(
                                    "en",
                                    Locale.ENGLISH
                                ), 1
                            )
                        }
                        2 -> {
                            LocalUtils.toSetLanguage(
                                LanguageBean(
                                    "fr",
                                    Locale.FRENCH
                                ), 1
                            )
                        }
                        3 -> {
                            // Spanish is built from the tag es because java.util.Locale has no
                            // predefined constant for it.
                            LocalUtils.toSetLanguage(
                                LanguageBean(
                                    "es",
                                    Locale.forLanguageTag("es")
                                ), 1
                            )
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissDialog()

                }

                // No handling beyond ApiObserver's own. The language and the marked row are left
                // unchanged.
                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }
}
