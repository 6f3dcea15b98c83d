/*
 * Shows one news item whose id arrives in the "first_param" extra. initData reads that id and
 * calls newsDetail, which fetches the item in the background and then fills the title, source,
 * release date and HTML body views on the main thread. A null response leaves the views as laid
 * out.
 */
package com.lordato.zczl.ui.activity

import android.text.Html
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.NewsDetailResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.views.MyImageGetter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewsActivity : BaseActivity() {

    /**
     * Set in initData just before newsDetail sends it, and read only by that request.
     */
    private var newsId: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_news
    }

    override fun initView() {
        findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.txt_news_detail)
        findViewById<AppCompatImageView>(R.id.imgMore).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener { finish() }
    }

    override fun initData() {
        newsId = intent.getStringExtra("first_param")
        newsDetail()
    }


    /**
     * 新闻详情
     */
    private fun newsDetail() {
        RetrofitClient.getInstance().create(ApiService::class.java)
                .newsDetail(LocalUtils.getSID(), newsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { }
                .subscribe(object : ApiObserver<NewsDetailResponse?>(lifecycle) {
                    override fun onSuccess(t: NewsDetailResponse?) {
                        super.onSuccess(t)
                        if (t != null) {
                            findViewById<AppCompatTextView>(R.id.tvTitle1).text = t.title
                            findViewById<AppCompatTextView>(R.id.tvFrom).text = String.format(getString(R.string.txt_from), t.source)
                            // Only the text before the first space of release_time is shown, so "A
                            // B" appears as "A"; a value with no space is shown whole.
                            findViewById<AppCompatTextView>(R.id.tvTime).text = String.format(getString(R.string.txt_release_time), t.release_time!!.split(" ")[0])
                            // Html.fromHtml parses the body with MyImageGetter resolving img tags
                            // for tvContent and no tag handler, so unknown tags get no custom
                            // handling.
                            findViewById<AppCompatTextView>(R.id.tvContent).text = Html.fromHtml(t.content, MyImageGetter(this@NewsActivity,findViewById<AppCompatTextView>(R.id.tvContent)), null)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                    }

                    override fun onFailed(e: Throwable) {
                        super.onFailed(e)
                    }
                })
    }


    override fun initImmersionBar() {

    }

}
