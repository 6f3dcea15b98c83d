/*
 * Shows four fixed language names in a list, highlights the one matching the current configuration
 * locale, and switches language when the user taps a different row. initView builds the labels and
 * adapter, initData sets the adapter's selected index, and change() sends the chosen code to the
 * server, applying the locale only once that call succeeds. The adapter's index is the shared
 * selection state: initData writes it and the click handler compares taps against it. adadpter
 * stays null until initView runs, so initData's safe calls do nothing if it runs first.
 */
package com.lordato.zczl.ui.digitalSecurity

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
import com.lordato.zczl.okhttp.SecRetrofitClient
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.views.recyclerview.RecycleViewDivider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Locale

class SecChangeLanguageActivity : BaseActivity() {

     /**
      * Row labels in fixed order zh, en, fr, es; a row's position must match the codes in the
      * click handler and the cases in initData and onSuccess.
      */
     var mList: ArrayList<String>  = ArrayList()

    override fun getLayoutResId(): Int {
        return R.layout.activity_change_project
    }
    private var adadpter: ChangeLanguageAdapter? = null
    override fun initView() {
        findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.editor_switch_language)
        findViewById<AppCompatImageView>(R.id.imgMore).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rlv).layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        mList.add(getString(R.string.txt_china))
        mList.add(getString(R.string.txt_english))
        mList.add(getString(R.string.txt_french))
        mList.add(getString(R.string.txt_es))
        adadpter = ChangeLanguageAdapter(this, mList,  R.layout.item_change_project)
        // A tap on the row equal to the adapter's index sends no request; any other row maps its
        // position to a server language code.
        adadpter?.setOnItemClickListener { _, _, position ->
            if (position == adadpter?.index) {
                // already the current language, nothing to do
            } else {
               // Row 2, for example, sends "fr". Row 3 sends "spain" to the server, while
               // onSuccess applies the "es" locale locally.
               if(position == 0){
                   change("zh_CN",position)
               } else if(position == 1){
                   change("en_US",position)
               }else if(position == 2){
                   change("fr",position)
               }else if(position == 3){
                   change("spain",position)
               }
            }

        }
        findViewById<RecyclerView>(R.id.rlv).addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.VERTICAL, SizeUtils.dp2px(12f), resources.getColor(R.color.normalBg)))
        findViewById<RecyclerView>(R.id.rlv).adapter = adadpter
    }

    override fun initData() {

        // Matches on the locale's language part only. A zh_CN locale yields "zh" and selects row
        // 0, and any unlisted language, such as "de", also falls back to row 0.
        when(resources.configuration.locale.language){
            "zh-CN" ->{
                adadpter?.index = 0
                adadpter?.notifyDataSetChanged()
            }
            "zh" ->{
                adadpter?.index = 0
                adadpter?.notifyDataSetChanged()
            }
            "en" ->{
                adadpter?.index = 1
                adadpter?.notifyDataSetChanged()
            }
            "fr" ->{
                adadpter?.index = 2
                adadpter?.notifyDataSetChanged()
            }
            "es" ->{
                adadpter?.index = 3
                adadpter?.notifyDataSetChanged()
            }
            else ->{
                adadpter?.index = 0
                adadpter?.notifyDataSetChanged()
            }
        }

    }


    /**
     * lang is the server code and position the tapped row. Nothing local changes unless the
     * request succeeds, so after a failure the adapter index and app language stay as they were.
     */
    fun change(lang:String,position: Int) {

        val body =
            SecRetrofitClient.getInstance().create(ApiService::class.java)
                .change(LocalUtils.lwSeSID,lang)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The progress dialog opens when the request is subscribed and is closed in
                    // onFinish.
                    showDialog()
                }
        body.subscribe(
            object :
                ApiObserver<Any>(lifecycle) {
                override fun onSuccess(bean: Any?) {
                    super.onSuccess(bean)

                    // Maps the row again to a language tag and Locale for
                    // LocalUtils.toSetLanguage; a position outside 0 to 3 does nothing.
                    when(position){
                        0 ->{
                            var desLocale = Locale.SIMPLIFIED_CHINESE
                               LocalUtils.toSetLanguage(LanguageBean("zh",desLocale ),1)
                        }
                        1 ->{
                            var desLocale = Locale.ENGLISH
                            LocalUtils.toSetLanguage(LanguageBean("en",desLocale ),1)
                        }
                        2 ->{
                            var desLocale = Locale.FRENCH
                            LocalUtils.toSetLanguage(LanguageBean("fr",desLocale ),1)
                        }
                        3 ->{
                            // Locale has no Spanish constant, so this one is built from the "es"
                            // language tag.
                            var desLocale = Locale.forLanguageTag("es")
                            LocalUtils.toSetLanguage(LanguageBean("es",desLocale ),1)
                        }
                    }

                }

                // Closes the dialog opened in doOnSubscribe.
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

    override fun initImmersionBar() {
    }

}
