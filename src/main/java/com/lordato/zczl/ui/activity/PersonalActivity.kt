/*
 * Shows the signed-in user's profile and lets them edit it. Views are filled from a
 * UserinfoResponse cached in Hawk under "hawk_personal_data". Sex, ID type and avatar edits go
 * through saveinfo, which calls the server, updates that cached object and posts
 * RX_RENEW_PERSONAL_DATA on RxBus. The activity's own bus subscription then redraws the views from
 * the cache through setPersonalData. Name and ID number edits open PersonalChangeActivity instead.
 * An avatar flows from the permission request and photo picker into upload, and then into saveinfo
 * with the returned path and URL.
 */
package com.lordato.zczl.ui.activity

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.android.huangl.permission.Permission
import com.android.huangl.permission.PermissionResult
import com.blankj.utilcode.util.ToastUtils
import com.guoxiaoxing.phoenix.core.model.MediaEntity
import com.guoxiaoxing.phoenix.picker.Phoenix
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.hawk.HawkUtils
import com.lordato.zczl.manager.LoginManager
import com.lordato.zczl.media.DialogUtil
import com.lordato.zczl.media.MyMediaSelector
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.IDtypeResponse
import com.lordato.zczl.okhttp.response.UploadResponse
import com.lordato.zczl.okhttp.response.UserinfoResponse
import com.lordato.zczl.pickerview.TypeBean
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.GlideUtils
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_personal.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PersonalActivity : BaseActivity(), View.OnClickListener {

    /**
     * Bus subscription created in registerRxBus, added to RxSubscriptions there and handed to
     * RxSubscriptions.remove in onDestroy; it stays null if RxBus.getDefault() returns null.
     */
    private var disposable: Disposable? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_personal
    }

    override fun initImmersionBar() {
        setImmersionBar(R.color.white, true)
    }

    override fun initView() {
        cltBg.setBackgroundResource(R.color.white)
        imgMore.visibility = View.GONE
        tvTitle.text = getString(R.string.txt_personal_data)
        // Every clickable view shares this activity as listener; onClick tells them apart by
        // comparing the clicked view with each synthetic reference.
        imgBack.setOnClickListener(this)
        imgHead.setOnClickListener(this)
        cltName.setOnClickListener(this)
        cltSex.setOnClickListener(this)
        cltCardType.setOnClickListener(this)
        cltCardNumber.setOnClickListener(this)
    }

    override fun initData() {
        // Views are filled once from the cache here; later changes reach the screen only through
        // the RX_RENEW_PERSONAL_DATA events the subscription below receives.
        setPersonalData()
        //注册事件总线
        registerRxBus()
    }

    private fun setPersonalData() {
        // The cast is to a non-null type, so this throws if nothing is cached under the key or the
        // stored value is not a UserinfoResponse.
        val entity = HawkUtils.getInstance().getHawk("hawk_personal_data") as UserinfoResponse
        GlideUtils.getInstance().picShow(this, entity.avatar, R.mipmap.icon_my_head_default, R.mipmap.icon_my_head_default, imgHead)
        tvName.text = entity.truename
        // Only sex == 1 shows man; every other value, 0 included, shows woman, which matches
        // cltSex saving "1" for man and "0" for woman.
        val sex =
            if (entity.sex == 1) getString(R.string.txt_man) else getString(R.string.txt_woman)
        tvSex.text = sex
        tvPhone.text = entity.phone
        tvCardType.text = entity.IDtypetitle
        tvCardNumber.text = entity.IDNo
        tvExistOrganization.text = entity.orgtitle
    }

    /**
     * Sends field and value to the server and, on success, updates the cached profile according to
     * type: 0 sets sex from value parsed as Int, 1 sets IDtype to value and IDtypetitle to title,
     * 2 sets avatar to title. Example: saveinfo("sex", "1", 0, null) sends sex=1 and stores
     * data.sex = 1. Any other type leaves the cache untouched but still posts the refresh event
     * and the success toast.
     */
    fun saveinfo(field: String, value: String, type: Int, title: String?) {
        RetrofitClient.getInstance().create(ApiService::class.java)
            .saveinfo(LocalUtils.getSID(), field, value)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    // This cast is nullable, unlike setPersonalData's, so a missing cache entry
                    // just skips the update while the event is still posted.
                    val data = HawkUtils.getInstance().getHawk("hawk_personal_data") as UserinfoResponse?
                    data?.let {
                        when (type) {
                            // toInt throws on non-numeric text; the only callers pass "0" or "1".
                            0 -> data.sex = value.toInt()
                            1 -> {
                                data.IDtype = value
                                data.IDtypetitle = title
                            }
                            // For avatars the server receives the file path as value, while the
                            // cache keeps title, which upload fills with the returned file URL.
                            2 -> data.avatar = title
                        }
                        // Writing the object back is what lets setPersonalData, run by the event
                        // below, read the new values.
                        HawkUtils.getInstance().putHawk("hawk_personal_data", it)
                    }

                    // This activity's own subscriber reacts to this event by reloading every view
                    // from the cache.
                    RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_RENEW_PERSONAL_DATA))
                    toast(this@PersonalActivity, getString(R.string.toast_change_success))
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

    //---------- 事件总线 -----------
    fun registerRxBus() {
        // Receives every RxEventEntity on the bus; only RX_RENEW_PERSONAL_DATA triggers a reload
        // and all other types are ignored.
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)
            ?.subscribe(Consumer { data ->
                when (data.tpye) {
                    ConstantOther.RX_RENEW_PERSONAL_DATA -> {
                        setPersonalData()
                    }
                    else -> {
                    }
                }
            })
        RxSubscriptions.add(disposable)
    }

    override fun onClick(view: View?) {
        when (view) {
            imgBack -> {
                finish()
            }

            imgHead -> {
                // The confirming action sits on the negative button, labelled with txt_sure, while
                // the positive button, labelled txt_cancel, does nothing.
                val builder: AlertDialog.Builder? = AlertDialog.Builder(this)
                builder?.setTitle(getString(R.string.txt_dialog_hint))
                builder?.setMessage(getString(R.string.select_photo_text))
                builder?.setNegativeButton(getString(R.string.txt_sure)
                ) { dialog, which ->
                    //权限开启
                    //相机 文件读写 文件写入
                    Permission.with(this)
                        .addRequestCode(100)
                        .addPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        )
                        .addInterface(object : PermissionResult {
                            override fun result(requestCode: Int) {
                                //选择方式
                                DialogUtil.showPhotoSelectDialog(this@PersonalActivity,object: OnResultCallbackListener<LocalMedia> {
                                    override fun onResult(result: MutableList<LocalMedia>?) {
                                        // A null or empty selection shows a toast and uploads
                                        // nothing.
                                        if (result.isNullOrEmpty()){
                                            ToastUtils.showShort("获取图片失败")
                                            return
                                        }
                                        val file =
                                            File(MyMediaSelector.getInstance().getImagePath(result[0]))
                                        KLog.d("ffffffffaaaaaaaaaa>${file.name}  >${file.absolutePath}")
                                        upload(file.absolutePath)
                                    }
                                    override fun onCancel() {

                                    }
                                })
                            }

                            override fun faild(requestCode: Int) {
                                toast(this@PersonalActivity, getString(R.string.toast_permission))
                            }
                        }).submit()
                }
                builder?.setPositiveButton(getString(R.string.txt_cancel)
                ) { dialog, which -> }
                builder?.create()?.show()
            }

            cltName -> {
                val intent = Intent(this, PersonalChangeActivity::class.java)
                // first_param 0 selects name editing and 1 (below) ID number editing; second_param
                // carries the currently shown text.
                intent.putExtra("first_param", 0)
                intent.putExtra("second_param", tvName.text.toString())
                startActivity(intent)
            }

            cltSex -> {
                // Wheel position 0 (man) saves "1" and position 1 (woman) saves "0", the encoding
                // setPersonalData reads back; the wheel opens on position 0.
                val datas: MutableList<TypeBean?> = ArrayList()
                datas.add(TypeBean(0, getString(R.string.txt_man)))
                datas.add(TypeBean(1, getString(R.string.txt_woman)))
                LoginManager.getInstance().bottomDialogWheelView(
                    this, getString(R.string.txt_sex), 0, datas
                ) { position ->
                    when (position) {
                        0 -> {
                            saveinfo("sex", "1", 0, null)
                        }
                        1 -> {
                            saveinfo("sex", "0", 0, null)
                        }
                        else -> {
                        }
                    }
                }
            }

            cltCardType -> {
                iDtype()
            }

            cltCardNumber -> {
                val intent = Intent(this, PersonalChangeActivity::class.java)
                intent.putExtra("first_param", 1)
                intent.putExtra("second_param", tvCardNumber.text.toString())
                startActivity(intent)
            }

            else -> {
            }
        }
    }

    /**
     * Fetches the list of ID types, shows their titles in a wheel and saves the picked entry. All
     * TypeBean ids are 0 because the chosen position indexes the response list directly. Example:
     * picking position 2 saves t[2].id as IDtype and t[2].title as IDtypetitle.
     */
    private fun iDtype() {
        RetrofitClient.getInstance().create(ApiService::class.java)
            .iDtype(LocalUtils.getSID())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<IDtypeResponse>(lifecycle) {
                override fun onSuccess(t: IDtypeResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        val datas = mutableListOf<TypeBean?>()
                        t.forEach {
                            datas.add(TypeBean(0, it.title))
                        }
                        LoginManager.getInstance().bottomDialogWheelView(
                            this@PersonalActivity,
                            getString(R.string.txt_card_type), 0, datas
                        ) { position ->
                            val id = t[position].id
                            // An entry whose id is null is ignored without feedback.
                            id?.let {
                                saveinfo("IDtype", it, 1, t[position].title)
                            }
                        }
                    }
                    // Logs the number of ID types received, or null when the response is empty.
                    KLog.d("1111111>${t?.size}")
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

    override fun onDestroy() {
        super.onDestroy()
        //解除事件总线
        RxSubscriptions.remove(disposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On request code 100 with RESULT_OK, the first Phoenix media entity is uploaded; indexing
        // [0] assumes the result list is not empty.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            val mediaList: MutableList<MediaEntity> = Phoenix.result(data)
            KLog.d("ppppppppppp>${mediaList[0].finalPath}")
            upload(mediaList[0].finalPath)
        }
    }


    /**
     * Builds a multipart form from the public parameters plus sid, fieldname "file", type "img"
     * and a 100 by 100 size. It hands the map and the builder to LocalUtils.getToken, then adds
     * the image part. A successful response passes filepath and fileurl to saveinfo as the avatar.
     */
    fun upload(finalPath: String?) {
        val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val file = File(finalPath)
        val requestBody = RequestBody.create(
            MediaType.parse("image/*"),
            file
        )
        val paramsMap = LocalUtils.getPublicParams()
        paramsMap["sid"] = LocalUtils.getSID()
        paramsMap["fieldname"] = "file"
        paramsMap["type"] = "img"
        paramsMap["width"] = "100"
        paramsMap["height"] = "100"
        LocalUtils.getToken(paramsMap, builder)
        // The part name "file" matches the fieldname parameter set above.
        builder.addFormDataPart("file", file.name, requestBody)

        RetrofitClient.getInstance().create(ApiService::class.java)
            .upload(builder.build())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<UploadResponse>(lifecycle) {
                override fun onSuccess(t: UploadResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        t.filepath?.let { saveinfo("avatar", it, 2, t.fileurl) }
                        // The local image is shown from finalPath without waiting for saveinfo,
                        // even when filepath is null and nothing gets saved.
                        GlideUtils.getInstance().picShow(this@PersonalActivity,finalPath,R.mipmap.icon_my_head_default,R.mipmap.icon_my_head_default,imgHead)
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

}
