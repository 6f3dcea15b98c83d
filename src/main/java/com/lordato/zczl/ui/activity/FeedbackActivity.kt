/*
 * Runs a feedback form: it loads the "feedback_type" dictionary into a spinner, lets the user
 * attach images in a three-column grid, and posts the chosen type key, a title, the text and the
 * image paths. Each image is uploaded as soon as it is picked, and the server's reply adds one
 * entry to each of two lists. One list holds the URLs the grid shows and the other holds the paths
 * sent with the feedback, so the two must stay index-aligned. The spinner position is used as an
 * index into the dictionary reply to find the selected key. Every request shows a progress dialog
 * when it is subscribed and dismisses it in onFinish.
 */
package com.lordato.zczl.ui.activity

import android.Manifest
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import com.android.huangl.permission.Permission
import com.android.huangl.permission.PermissionResult
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lordato.zczl.R
import com.lordato.zczl.adapter.FeedbackAdapter
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.media.DialogUtil
import com.lordato.zczl.media.MyMediaSelector
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.BaseResponse
import com.lordato.zczl.okhttp.response.DictionaryResponse
import com.lordato.zczl.okhttp.response.UploadResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.toast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import java.util.TreeMap
import kotlinx.android.synthetic.main.activity_feedback.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FeedbackActivity : BaseActivity()  {

    /**
     * Spinner labels taken from the dictionary reply in its order. Entries with a null title are
     * skipped, and the list is never cleared, so another load would append to it.
     */
    val starArray: ArrayList<String> = arrayListOf()
    private var starAdapter: ArrayAdapter<String>? = null
    private var adapter: FeedbackAdapter? = null
    private var dictionaryResponse: DictionaryResponse? = null
    /**
     * Key of the selected feedback type. It stays null until the spinner reports a selection, and
     * feedback() refuses to submit while it is null or empty.
     */
    private var feedKey: String? = null


    override fun getLayoutResId(): Int {
        return R.layout.activity_feedback
    }

    override fun initImmersionBar() {
        setImmersionBar(R.color.white, true)
    }


    override fun initView() {
        tvTitle.text = getString(R.string.txt_feedback)
        imgMore.visibility = View.GONE
        imgBack.setOnClickListener {
            finish()
        }
        cltBg.setBackgroundResource(R.color.white)
        btn.setOnClickListener {
            feedback()
        }
        starAdapter = ArrayAdapter(this, R.layout.item_select, starArray).apply {
            this.setDropDownViewResource(R.layout.item_dropdown)
        }

        spinner.prompt = ""
        spinner.adapter = starAdapter
        spinner.onItemSelectedListener = MySelectedListener()

        rlv.layoutManager = GridLayoutManager(this,3)
        // The adapter is built on mList, so the grid shows the uploaded file URLs and not the
        // submitted paths.
        adapter = FeedbackAdapter(this, mList)
        adapter?.setFeedBackInter(object : FeedbackAdapter.FeedBackInter{
            override fun onClick(v: View, pos: Int) {
                // A tap on any view other than the image deletes. It removes the same index from
                // both lists so that the shown URLs and the submitted paths stay paired.
                if (v.id != R.id.img){
                    images.removeAt(pos)
                    mList.removeAt(pos)
                    adapter?.notifyDataSetChanged()
                }else{
                    // Opens the picker only when the tapped position is the one just past the last
                    // image and fewer than three are attached. For example, with two images a tap
                    // at position 2 asks to add one, while with three images nothing happens.
                    if (mList.size != 3 && mList.size == pos) {
                        val dialog = AlertDialog.Builder(this@FeedbackActivity)
                        dialog.setTitle(getString(R.string.txt_dialog_hint))
                        dialog.setMessage(getString(R.string.select_photo_text))
                        // The negative button, labelled as confirmation, starts the permission
                        // check and picker. The positive button, labelled cancel, only closes the
                        // dialog.
                        dialog.setNegativeButton(getString(R.string.txt_sure)) { dialog, which ->
                            //允许
                            takePhoto()
                        }
                        dialog.setPositiveButton(getString(R.string.txt_cancel)) { dialog, which ->
                        }
                        val alert = dialog.create()
                        alert.show()
                    }
                }

            }

        })
        rlv.adapter = adapter

    }

    /**
     * Fetches the entries for the "feedback_type" dictionary. The whole reply is stored so that
     * spinner positions can later be mapped to entry keys.
     */
    private fun getDictionary() {
        val observable = RetrofitClient
            .getInstance()
            .create(ApiService::class.java)
            .getDictionary(
                LocalUtils.getSID(),
                "feedback_type"
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
        observable.subscribe(object : ApiObserver<DictionaryResponse>(lifecycle) {
            override fun onSuccess(t: DictionaryResponse?) {
                super.onSuccess(t)
                t?.let {
                    dictionaryResponse = t
                    t.forEach {
                        it.title?.let {
                            starArray.add(it)
                        }
                    }
                    starAdapter?.notifyDataSetChanged()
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
     * Checks run in order and stop at the first failure: type, then title, then content. Each
     * failure shows its own toast and sends nothing.
     */
    private fun feedback(){
        if (feedKey.isNullOrEmpty()){
            toast(getString(R.string.txt_feedback_change_type))
            return
        }

        if (edTitle.text.toString().isEmpty()){
            toast(getString(R.string.txt_feedback_title_des))
            return
        }

        if (ed.text.toString().isEmpty()){
            toast(getString(R.string.txt_input_hint_feedback))
            return
        }
        // Joins the stored paths with commas and no trailing comma. For example, ["a","b","c"]
        // gives "a,b,c", and no images gives an empty string.
        var imgs = ""
        for (i in images.indices){
            imgs = if (i != images.size -1)
                "$imgs${images[i]},"
              else
                imgs+images[i]

        }
        val observable = RetrofitClient
            .getInstance()
            .create(ApiService::class.java)
            .feedback(
                LocalUtils.getSID(),
                feedKey,
                edTitle.text.toString(),
                ed.text.toString(),
                imgs
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
        // On success the screen shows a toast and closes. A failure only reaches the base handler,
        // so the form stays open.
        observable.subscribe(object : ApiObserver<Any>(lifecycle) {
            override fun onSuccess(t: Any?) {
                super.onSuccess(t)
                toast(getString(R.string.txt_sumbit_success))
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

    override fun initData() {
        getDictionary()
    }

    inner class MySelectedListener : AdapterView.OnItemSelectedListener{
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // The position indexes straight into the dictionary reply. If the reply has not
            // arrived yet, feedKey becomes null.
            feedKey = dictionaryResponse?.get(position)?.key
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

    }


    /**
     * Asks for storage and camera permissions under request code 100. Once they are granted it
     * opens the photo dialog, takes only the first picked item and uploads that item's path.
     */
    fun takePhoto() {
        Permission.with(this)
            .addRequestCode(100)
            .addPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .addInterface(object : PermissionResult {
                override fun result(code: Int) {
                    DialogUtil.showPhotoSelectDialog(this@FeedbackActivity, object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia?>?) {
                            if (null == result || result.isEmpty()) {
                                ToastUtils.showShort("获取图片失败")
                                return
                            }
                            // The path is resolved through MyMediaSelector from the first
                            // LocalMedia, and any extra items in the result are ignored.
                            val imgFile = File(MyMediaSelector.getInstance().getImagePath(result[0]))
                            KLog.d("ffffffffaaaaaaaaaa>" +imgFile.name + "  >" +imgFile.absolutePath)
                            upload(imgFile.absolutePath)
                        }

                        override fun onCancel() {}
                    })
                }

                override fun faild(code: Int) {
                    toast(getString(R.string.toast_permission))
                }
            }).submit()
    }


    fun upload(path : String){
        // Builds a multipart form from the shared public parameters plus sid, field name, type and
        // a 100×100 size. LocalUtils.getToken receives both the map and the builder before the
        // file part is added under the name "file".
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val file: File = File(path)
        val reqFile = RequestBody.create(MediaType.parse("image/*"), file)
        val paramsMap: TreeMap<String, String> = LocalUtils.getPublicParams()
        paramsMap.put("sid", LocalUtils.getSID());
        paramsMap.put("fieldname", "file");
        paramsMap.put("type","img");
        paramsMap.put("width","100")
        paramsMap.put("height","100")
        LocalUtils.getToken(paramsMap, builder);
        builder.addFormDataPart("file", file.getName(), reqFile);
        val observable: Observable<BaseResponse<UploadResponse>> = RetrofitClient
            .getInstance()
            .create(ApiService::class.java)
            .upload(builder.build())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
        observable.subscribe(object : ApiObserver<UploadResponse>(lifecycle) {
            override fun onSuccess(t: UploadResponse?) {
                super.onSuccess(t)
                // Both lists grow only when the reply carries a fileurl. The filepath goes to
                // images for submission and the fileurl goes to mList for display, which keeps the
                // two lists at the same index.
                if (null != t){
                    if (t.fileurl != null){
                        images.add(t.filepath!!)
                        mList.add(t.fileurl!!)
                        adapter?.notifyDataSetChanged()
                    }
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
     * Display URLs from uploads, with one entry per attached image. It shares its indices with
     * images, so every add or remove must touch both lists.
     */
    private var mList: ArrayList<String> = arrayListOf()
    /**
     * Server file paths that feedback() joins and submits. They are added and removed in step with
     * mList.
     */
    private var images: ArrayList<String> = arrayListOf()
}
