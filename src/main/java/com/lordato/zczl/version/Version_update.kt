/*
 * Checks a server-supplied version against the installed one, downloads the newer APK on a
 * background thread and hands it to the system installer. update_Version either installs an
 * already-saved file or shows a notice popup, whose confirm opens the progress popup and starts
 * the download thread. That thread writes the shared fields progress, countLength and allLength
 * and posts message codes to a Handler. The Handler updates the popup views, or dismisses the
 * popup and then installs or shows a failure toast. Cancelling the progress popup sets
 * interceptFlag, which the read loop checks after each chunk.
 */
package com.lordato.zczl.version

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.lordato.zczl.R
import com.lordato.zczl.manager.EasyPopupManager
import com.lordato.zczl.okhttp.response.VersionResponse
import com.lordato.zczl.utils.FileUtils
import com.lordato.zczl.utils.LocalUtils
import com.zyyoona7.popup.EasyPopup

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

/**
 * APP版本更新实现类
 *
 */
class Version_update(private val mcontext: Context, private val view: View) {
    private val TAG = Version_update::class.java.simpleName
    /**
     * Download address, set by update_Version just before the notice popup so Dowload can read it
     * later on its own thread.
     */
    private var url: String? = null
    private var easyPopup: EasyPopup? = null
    //更新中的progress 和 已下载的大小 =================
    private var updateversion_progress: ProgressBar? = null
    private var tvProgress: AppCompatTextView? = null
    private var tvProgressNum: AppCompatTextView? = null
    /**
     * Bytes read so far, written by the download thread and shown by the DOWN_UPDATE branch.
     */
    var countLength = 0
    /**
     * Text of the total size from LocalUtils.byteToString, replaced once the connection reports
     * its length.
     */
    var allLength = "0M"
    //================
    var progress = 0//当前进度

    /**
     * Set to true by the progress popup's cancel callback; Dowload leaves its read loop when it
     * sees it and resets it afterwards.
     */
    private var interceptFlag = false
    /**
     * 下载线程
     */
    private var downLoadThread: Thread? = null
    /**
     * apk文件地址：sdcard存储卡文件夹路径（path）+文件名(fileName)
     */
    private var savePath: String? = null

    lateinit var handler: Handler

    /**
     * The download runs off the main thread because Android forbids blocking network reads there.
     */
    private val mdownApkRunnable = Runnable { Dowload() }


    init {

        // A Handler made without a Looper argument binds to the thread that creates this object,
        // so messages sent from the download thread are handled there, where the popup views may
        // be touched.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    DOWN_UPDATE -> {
                        // Relies on showDownloadDialog having looked up the views before the
                        // download thread started.
                        updateversion_progress!!.setProgress(progress)
                        //更新progressBar  通过textview显示进度
                        tvProgress?.text = "$progress%"
                        tvProgressNum?.text = "${LocalUtils.byteToString(countLength.toLong())}/$allLength"
                    }
                    DOWN_OVER -> {
                        easyPopup!!.dismiss()
                        installApk()
                    }
                    DOWN_FAILED -> {
                        easyPopup!!.dismiss()
                        ToastUtils.showShort(R.string.toast_download_failed)
                    }
                }
            }

        }
    }

    /**
     * 安装apk文件,8.0版本直接安装会报错，所以这里需要有权限的判断
     */
    fun installApk() {

        try {
            // savePath stays null until update_Version has found a newer version, so a call before
            // that does nothing.
            if (savePath != null) {
                //获取apk文件的本地路径
                val intent = Intent(Intent.ACTION_VIEW)

                val file = File(savePath)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val contentUri = FileProvider.getUriForFile(
                        mcontext, mcontext.getPackageName() + ".fileProvider",
                        file
                    )
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(
                        contentUri,
                        "application/vnd.android.package-archive"
                    )
                    // 兼容8.0
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From Android 8.0 the unknown-sources permission is needed; without it
                        // the settings screen opens and this call returns, so installing must be
                        // started again later, for example when update_Version finds the saved
                        // file.
                        if (!mcontext.getPackageManager().canRequestPackageInstalls()) {
                            //不具有安装未知应用的权限,开启授权界面
                            startInstallPermissionSettingActivity()
                            return
                        }
                    }
                } else {
                    intent.setDataAndType(
                        Uri.fromFile(file),
                        "application/vnd.android.package-archive"
                    );
                    // NEW_TASK lets the installer start even when mcontext is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Starts only when some activity can handle the intent, which avoids an
                // ActivityNotFoundException.
                if (mcontext.getPackageManager().queryIntentActivities(intent, 0).size > 0) {
                    mcontext.startActivity(intent)
                }
            }
        } catch (e:Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * 开启安装未知应用权限界面
     */
    private fun startInstallPermissionSettingActivity() {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
        // NEW_TASK is needed because mcontext may be a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mcontext.startActivity(intent)
    }


    /**
     * 更新版本
     */
    fun update_Version(dataBean: VersionResponse.Data?, b: Boolean) {
        // Null data or an empty version does nothing, not even the latest-version toast.
        if (dataBean != null && !android.text.TextUtils.isEmpty(dataBean.version)) {
            if (isNewer(dataBean.version!!, AppUtils.getAppVersionName())) {
                // The name carries the version, e.g. 1.2.3 gives zhongcai1.2.3.apk in the SD cache
                // folder; Dowload copies data here only after reaching the end of the stream, so
                // an existing file is installed without asking again.
                savePath =
                    FileUtils.getSDCachePath() + File.separator + "zhongcai" + dataBean.version + ".apk"
                if (!com.blankj.utilcode.util.FileUtils.isFile(savePath)) {
                    this.url = dataBean.url
                    showNoticeDialog(dataBean)
                } else {
                    installApk()
                }
            } else if (b) {
                ToastUtils.showShort(R.string.txt_latest_version)
            }
        }
    }

    /**
     * 显示版本更新通知对话框
     */
    private fun showNoticeDialog(dataBean: VersionResponse.Data) {

        // The confirm callback opens the progress popup, which in turn starts the download.
        EasyPopupManager.getInstance().getCenterPop(
            mcontext,
            String.format(
                mcontext.resources.getString(R.string.txt_new_version),
                dataBean.version
            ), 0, view
        ) { showDownloadDialog(view) }

    }

    /**
     * 显示下载进度对话框
     */
    protected fun showDownloadDialog(view: View) {
        // The popup's cancel callback raises interceptFlag for the running read loop.
        easyPopup = EasyPopupManager.getInstance().versionPop(mcontext, view) { interceptFlag = true }
        updateversion_progress = easyPopup!!.findViewById(R.id.updateversion_progress)
        tvProgress = easyPopup!!.findViewById(R.id.tvProgress)
        tvProgressNum = easyPopup!!.findViewById(R.id.tvProgressNum)
        // The views are fetched before the thread starts because the Handler dereferences the
        // progress bar on the first DOWN_UPDATE.
        downloadApk()
    }

    /**
     * 下载apk的方法
     */
    fun downloadApk() {

        // Each call starts a fresh thread and overwrites the previous reference.
        downLoadThread = Thread(mdownApkRunnable)
        downLoadThread!!.start()

    }


    /**
     * 下载更新
     */
    fun Dowload() {
        try {
            val url = URL(url)
            // 创建连接
            val conn = url.openConnection() as HttpURLConnection
            conn.connect()
            // 获取文件大小
            val length = conn.contentLength
            // allLength is set before any DOWN_UPDATE is posted, so the total shown is in place
            // from the first update.
            allLength = LocalUtils.byteToString(length.toLong())
            // 创建输入流
            val `is` = conn.inputStream
            // Data goes to a temporary file named by the current time with extension .H and is
            // copied to savePath only when the stream ends, so a cancelled or failed read leaves
            // no file at savePath.
            val path: String = FileUtils.getSDCachePath() + File.separator + System.currentTimeMillis() + ".H"
            val ApkFile = File(path)
            val fos = FileOutputStream(ApkFile)
            var count = 0
            val buf = ByteArray(1024)
            do {
                val numread = `is`.read(buf)
                count += numread
                countLength = count
                // 计算进度条位置
                progress = (count.toFloat() / length.toFloat() * 100).toInt()
                // 更新进度
                handler.sendEmptyMessage(DOWN_UPDATE)
                // read returns -1 at the end of the stream; the copy and DOWN_OVER happen then,
                // and the loop exits before writing.
                if (numread <= 0) {
                    // 下载完成通知安装
                    com.blankj.utilcode.util.FileUtils.copy(
                        path,
                        savePath
                    )
                    handler.sendEmptyMessage(DOWN_OVER)
                    break
                }
                fos.write(buf, 0, numread)
            } while (!interceptFlag) // 点击取消就停止下载.

            fos.close()
            `is`.close()
            // Reset so a later download is not stopped at once by an earlier cancel.
            interceptFlag = false
        } catch (e: MalformedURLException) {
            // Both failure paths post DOWN_FAILED, which dismisses the popup and shows a failure
            // toast.
            handler.sendEmptyMessage(DOWN_FAILED)
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
            handler.sendEmptyMessage(DOWN_FAILED)
        }
    }

    // Compares dotted versions part by part as numbers, so 1.10 is above 1.9
    private fun isNewer(version: String, than: String): Boolean {
        // Non-numeric parts count as 0, e.g. "1.2b" gives [1, 0]; missing trailing parts also
        // count as 0.
        val a = version.split(".").map { it.toIntOrNull() ?: 0 }
        val b = than.split(".").map { it.toIntOrNull() ?: 0 }
        // Example: "2.0.1" against "2.0" gives [2, 0, 1] and [2, 0]; the third part is 1 - 0, so
        // true. "2.0" against "2" never differs and returns false.
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }

    /**
     * Message codes the Handler switches on; each must stay distinct.
     */
    companion object {
        /**
         * 下载模块的Message：
         */
        private const val DOWN_UPDATE = 1 // ”正在下载中“
        private const val DOWN_OVER = 2// ”下载完成“
        private const val DOWN_FAILED = 3
    }
}
