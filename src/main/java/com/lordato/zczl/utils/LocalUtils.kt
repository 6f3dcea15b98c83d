/*
 * Static helpers shared across the app: reading and writing session values in the default SPUtils
 * store, turning server status and type codes into ints or detail-page URLs, signing request
 * bodies, switching language and relaunching into the login or main screen, working out times, and
 * opening system settings pages. The default SPUtils store is the shared state. getToken reads
 * key_userkey from it, so the user key must be saved before any request is signed, and goLogin
 * with type 0 wipes the store. getPublicParams builds a key-sorted TreeMap that getToken walks in
 * that order to build the signed string.
 */
package com.lordato.zczl.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.format.Time
import androidx.core.app.NotificationManagerCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseApplication
import com.lordato.zczl.bean.LanguageBean
import com.lordato.zczl.hawk.HawkUtils
import com.lordato.zczl.language.LanguageChangeUtils
import com.lordato.zczl.okhttp.UrlRequest
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.utils.klog.MD5Tool
import java.io.UnsupportedEncodingException
import java.text.DecimalFormat
import java.util.Locale
import java.util.TreeMap
import kotlin.jvm.JvmStatic
import okhttp3.FormBody
import okhttp3.MultipartBody

class LocalUtils {

    companion object {
        @JvmStatic
        fun getCarStatus(status: String?): Int {
            var type = 0
            when (status) {
                "usedetail_receive" -> type = 0
                "usedetail_to_start" -> type = 1
                "usedetail_delayed" -> type = 2
                "usedetail_to_end" -> type = 3
                "usedetail_to_evaluate" -> type = 4
                "usedetail_to_return_car" -> type = 5
                "usedetail_completed" -> type = 6
                "usedetail_cancelled" -> type = 7
            }
            return type
        }

        @JvmStatic
        fun getInnerLoginToken(): String? {
            // SPUtils.getString without a default returns an empty string for a missing key, so an
            // absent token reads as "" rather than null.
            return SPUtils.getInstance().getString("innerlogintoken")
        }

        @JvmStatic
        val lwSeSID: String get() {
            return SPUtils.getInstance().getString("lw_se_key_sid")
        }

        @JvmStatic
        val lwSeUserKey: String get() {
            return SPUtils.getInstance().getString("lw_se_key_userkey")
        }

        @JvmStatic
        fun getSID(): String {
            return SPUtils.getInstance().getString("key_sid")
        }

        @JvmStatic
        fun getUserKey(): String {
            return SPUtils.getInstance().getString("key_userkey")
        }

        @JvmStatic
        fun isLogin(): String {
            return SPUtils.getInstance().getString("key_is_login")
        }

        @JvmStatic
        val projectId: String get() {
            return SPUtils.getInstance().getString("key_project_id")
        }

        @JvmStatic
        fun getProjectName(): String {
            return SPUtils.getInstance().getString("key_project_name")
        }

        @JvmStatic
        val userType: Int get() {
            var type = 0
            if ("0" == SPUtils.getInstance().getString("key_manager")) {
                type = 3
                when (SPUtils.getInstance().getString("key_user_type")) {
                    "usertype_driver" -> type = 0
                    "usertype_fbs" -> type = 1
                    "usertype_zz" -> type = 2
                }
            } else {
                type = 4
            }
            return type
        }

        @JvmStatic
        fun setInnerLoginToken(data: String?) {
            SPUtils.getInstance().put("innerlogintoken", data)
        }

        @JvmStatic
        fun setLwSeSID(data: String) {
            SPUtils.getInstance().put("lw_se_key_sid", data)
        }

        @JvmStatic
        fun setLwSeUserKey(data: String) {
            SPUtils.getInstance().put("lw_se_key_userkey", data)
        }


        /**
         * The locale tag is saved before the same-language check, so the preference is written
         * even when no switch happens. A real switch updates the app context and restarts through
         * goLogin, where type 0 also clears all stored data.
         */
        fun toSetLanguage(language: LanguageBean, type: Int) {
            val locale = language.locale
            val context: Context = BaseApplication.instance
            LanguageChangeUtils.saveAppLocaleLanguage(locale.toLanguageTag())
            if (LanguageChangeUtils.isSameLanguage(context, locale)) {//当前语言与 要切换到语言一致
                ToastUtils.showShort(R.string.txt_same_language)
                return
            }
            LanguageChangeUtils.updateLanguage(context, locale)
            goLogin(context, type)
        }


        /**
         * The thresholds use integer division and the amount uses float division with two
         * decimals. Example: 1536 gives 1536/1024 = 1, so the result is "1.50KB"; 500 gives "500
         * B". Only the bytes case has a space before the unit.
         */
        fun byteToString(size: Long): String {
            val df = DecimalFormat("0.00")
            //创建文件大小的格式化对象
            var filesize = ""
            if (size / (1024 * 1024 * 1024) >= 1) {
                filesize = df.format(size.toFloat() / (1024 * 1024 * 1024)) + "GB"
            } else if (size / (1024 * 1024) >= 1) {
                filesize = df.format(size.toFloat() / (1024 * 1024)) + "MB"
            } else if (size / 1024 >= 1) {
                filesize = df.format(size.toFloat() / 1024) + "KB"
            } else {
                filesize = size.toString() + " B"
            }
            return filesize
        }

        /**
         * Type 0 clears session data and opens LoginActivity; any other type opens
         * MainNewActivity. Both classes are looked up by name string, so renaming either activity
         * makes Class.forName throw ClassNotFoundException at runtime. The lw SID and user key are
         * blanked in both cases.
         */
        fun goLogin(context: Context, type: Int) {
            if (type == 0) {
                clearData()
            }
            val intent = Intent(
                context,
                Class.forName(
                    if (type == 0)
                        "com.lordato.zczl.ui.activity.LoginActivity"
                    else "com.lordato.zczl.ui.activity.MainNewActivity"
                )
            )
            // Clearing the task means Back cannot return to screens opened before the restart.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK //清空当前任务栈，在新任务中启动
            setLwSeSID("")
            setLwSeUserKey("")
            context.startActivity(intent)
        }

        fun clearData() {
            // Clears the entire default store, including key_sid and key_userkey. The "nonono"
            // store read by getMapType is a separate file and survives this.
            SPUtils.getInstance().clear()
            HawkUtils.getInstance()
                .deleteHawk("hawk_personal_data")
        }


        /**
         * TreeMap orders keys alphabetically, so getToken signs them as apiversions, key, lang,
         * temptime. temptime is the current epoch milliseconds, so two calls differ.
         */
        fun getPublicParams(): TreeMap<String, String> {
            val s = System.currentTimeMillis().toString()
            val appVersion = AppUtils.getAppVersionName()
            val deviceId = DeviceUtils.getUniqueDeviceId()

            // The language code comes from the application resources' configuration, not the
            // caller's context.
            val lang =
                LanguageUtils.getLanguageDes(BaseApplication.instance.resources.configuration.locale.language)
            val map = TreeMap<String, String>()
            map.put("temptime", s)
            map.put("apiversions", appVersion)
            map.put("key", deviceId)
            map.put("lang", lang)
            return map
        }

        /**
         * Each entry goes into the body and into a "key=value&" string. The trailing "&" is
         * dropped, the user key is appended with no separator, and the MD5 is lowercased and sent
         * as "token". Example: {a=1, b=2} with user key "K" hashes "a=1&b=2K". addEncoded sends
         * values as given, and the hash uses those same raw strings.
         */
        fun getToken(hashMap: TreeMap<String, String>, bodyBuilder: FormBody.Builder) {
            //拼接token
            val s = getUserKey()
            val text = StringBuffer()
            for ((key, value) in hashMap) {
                bodyBuilder.addEncoded(key, value)
                text.append(key)
                text.append("=")
                text.append(value)
                text.append("&")
            }
            var ss = text.toString()
            ss = if (ss.length > 0) ss.substring(0, ss.length - 1) else ss
            val token = MD5Tool.md5(if (s.length > 0) ss + s else ss)?.lowercase(Locale.getDefault())
            bodyBuilder.addEncoded("token", token)
        }

        /**
         * Same signing rule as the FormBody overload but with multipart parts; the server sees the
         * same hash only if both overloads build the string identically.
         */
        fun getToken(hashMap: TreeMap<String, String>, requestBody: MultipartBody.Builder) {
            //拼接token
            val s = getUserKey()
            val text = StringBuffer()
            for ((key, value) in hashMap) {
                requestBody.addFormDataPart(key, value)
                text.append(key)
                text.append("=")
                text.append(value)
                text.append("&")
            }
            var ss = text.toString()
            ss = if (ss.length > 0) ss.substring(0, ss.length - 1) else ss
            val token = MD5Tool.md5(if (s.length > 0) ss + s else ss)?.lowercase(Locale.getDefault())
            requestBody.addFormDataPart("token", token)
        }

        fun getMapType(): Int {
            // Reads from the separate "nonono" store with a default of 0, so the choice persists
            // across logouts.
            return SPUtils.getInstance("nonono").getInt("key_map", 0)
        }

        fun getMessageDetail(type: String?, id: String?): String {
            // Type codes select a path on one of three base URLs: web, stir or sec. Several codes
            // share a page: 6 and 18 go to arrangeInfo, 107 and 108 to outbound, and 101 to 103 to
            // pourapproval. Null or unknown types fall through to missionInfo. The id is
            // concatenated as is, so a null id appears as the text "null".
            return when (type) {
                //维保
                "25" -> UrlRequest.getWebUrl() + "maintenance/info?is_app=1&id=" + id
                "24" -> UrlRequest.getWebUrl() + "msgInfo?is_app=1&id=" + id
                //特种设备
                "10" -> UrlRequest.getWebUrl() + "specialDeviceInfo?is_app=1&id=" + id
                "26" -> UrlRequest.getWebUrl() + "protect/info?is_app=1&id=" + id
                //过路
                "11" -> UrlRequest.getWebUrl() + "overlineInfo?is_app=1&id=" + id
                //免费用车
                "12" -> UrlRequest.getWebUrl() + "freeCarInfo?is_app=1&id=" + id
                //充油费
                "13" -> UrlRequest.getWebUrl() + "oilInfo?is_app=1&id=" + id
                //用车申请
                "14" -> UrlRequest.getWebUrl() + "carapplyInfo?is_app=1&id=" + id
                //故障维修
                "5" -> UrlRequest.getWebUrl() + "fault/info?is_app=1&id=" + id
                //用车安排
                "6" -> UrlRequest.getWebUrl() + "arrangeInfo?is_app=1&id=" + id
                //证件到期
                "7" -> UrlRequest.getWebUrl() + "driverLicenseExpireInfo?is_app=1&id=" + id
                //车辆年审
                "8" -> UrlRequest.getWebUrl() + "carYearCheckInfo?is_app=1&id=" + id
                //车辆保险
                "9" -> UrlRequest.getWebUrl() + "carInsuranceInfo?is_app=1&id=" + id
                //用车安排
                "18" -> UrlRequest.getWebUrl() + "arrangeInfo?is_app=1&id=" + id
                //装备维保
                "27" -> UrlRequest.getWebUrl() + "deviceCheckInfo?is_app=1&id=" + id
                "2" -> UrlRequest.getWebUrl() + "carapproveInfo?is_app=1&id=" + id
                "110" -> UrlRequest.getStirWebUrl() + "stirsite/info?is_app=1&id=" + id
                "104" -> UrlRequest.getStirWebUrl() + "pourtasks/info?is_app=1&id=" + id
                "105" -> UrlRequest.getStirWebUrl() + "tryblock/info?is_app=1&id=" + id
                "106" -> UrlRequest.getStirWebUrl() + "materialstock/info?is_app=1&id=" + id
                "107" -> UrlRequest.getStirWebUrl() + "outbound/info?is_app=1&id=" + id
                "108" -> UrlRequest.getStirWebUrl() + "outbound/info?is_app=1&id=" + id
                "109" -> UrlRequest.getStirWebUrl() + "inventory/info?is_app=1&id=" + id
                "101" -> UrlRequest.getStirWebUrl() + "pourapproval/info?is_app=1&id=" + id
                "102" -> UrlRequest.getStirWebUrl() + "pourapproval/info?is_app=1&id=" + id
                "103" -> UrlRequest.getStirWebUrl() + "pourapproval/info?is_app=1&id=" + id
                "saferectification" -> UrlRequest.getSecWebUrl() + "troubleEdit/detail?is_app=1&id=" + id
                "safechecktask" -> UrlRequest.getSecWebUrl() + "securityCheck/securityDetail?is_app=1&id=" + id
                "safecheckresult" -> UrlRequest.getSecWebUrl() + "saveCheckResult/detail?is_app=1&id=" + id
                "tempentrywork" -> UrlRequest.getSecWebUrl() + "tempentrywork/info?is_app=1&id=" + id
                else -> {
                    UrlRequest.getWebUrl() + "missionInfo?is_app=1&id=" + id
                }
            }
        }

        fun getSecMessageDetail(type: String?, id: String?): String? {
            // Unlike getMessageDetail, an unmatched type returns null here, and "foulrecord" has a
            // page here but would fall to missionInfo there.
            return when (type) {
                "saferectification" -> UrlRequest.getSecWebUrl() + "troubleEdit/detail?is_app=1&id=" + id
                "safechecktask" -> UrlRequest.getSecWebUrl() + "securityCheck/securityDetail?is_app=1&id=" + id
                "foulrecord" -> UrlRequest.getSecWebUrl() + "foulrecord/info?is_app=1&id=" + id
                "tempentrywork" -> UrlRequest.getSecWebUrl() + "tempentrywork/info?is_app=1&id=" + id
                "safecheckresult" -> UrlRequest.getSecWebUrl() + "saveCheckResult/detail?is_app=1&id=" + id
                else -> null
            }
        }

        fun getNoticeDetail(id: String?): String {
            return UrlRequest.getWebUrl() + "noticeInfo?is_app=1&id=" + id
        }

        //获取任务时长
        fun getTaskDuration(starttime: String?, endtime: String?): String {
            // A null or empty end time measures up to now, which gives an ongoing task a running
            // duration.
            val endTimeLong = if (endtime == null || endtime!!.isEmpty()) {
                System.currentTimeMillis()
            } else TimeUtils.string2Millis(endtime, "yyyy-MM-dd HH:mm")
            val startTimeLong = TimeUtils.string2Millis(starttime, "yyyy-MM-dd HH:mm")
            // Milliseconds divided by 3,600,000 gives hours. Example: 08:00 to 10:30 is 9,000,000
            // ms, which is 2.5 and formats as "2.5". String.format uses the default locale, so
            // some locales print "2,5".
            val h = (endTimeLong - startTimeLong).toFloat() / (1000 * 60 * 60)
            return String.format("%.1f", h)
        }


        /**
         * Builds today's begin and end from the current time by replacing hour and minute; seconds
         * stay those of now. Bounds are inclusive because before and after are strict comparisons.
         */
        fun isCurrentInTimeScope(beginHour: Int, beginMin: Int, endHour: Int, endMin: Int): Boolean {
            var result = false
            val startTime = System.currentTimeMillis()
            val systemTime = Time()
            systemTime.set(startTime)
            val startTime1 = Time()
            startTime1.set(startTime)
            startTime1.hour = beginHour
            startTime1.minute = beginMin

            val endTime = Time()
            endTime.set(startTime)
            endTime.hour = endHour
            endTime.minute = endMin
            val TWENTY_FOUR_HOUR = 24 * 60 * 60 * 1000
            // A begin not before the end means the range crosses midnight. Equal bounds also land
            // here and match the whole day.
            if (!startTime1.before(endTime)) {
                //跨天的特殊情况（比如22:00-8:00）
                startTime1.set(startTime1.toMillis(true) - TWENTY_FOUR_HOUR)
                // First tests the span from yesterday's begin to today's end. Example 22:00-08:00
                // at 07:00: yesterday 22:00 to today 08:00 contains it, so true.
                result = if (systemTime.before(startTime1)) false else if (systemTime.after(endTime)) false else true

                val startTime2 = Time()
                // Moves begin forward again to today so the evening part also counts. Example
                // 22:00-08:00 at 23:00: the first test fails after 08:00, but 23:00 is not before
                // today 22:00, so true.
                startTime2.set(startTime1.toMillis(true) + TWENTY_FOUR_HOUR)
                result = if (systemTime.before(startTime2)) result else true
            } else {
                //普通情况(比如 8:00 - 14:00)
                result = if (systemTime.before(startTime1)) false else if (systemTime.after(endTime)) false else true
            }
            return result
        }

        /**
         * Each "HH:mm-HH:mm" entry adds four ints in the argument order of isCurrentInTimeScope.
         * Example: ["08:30-17:00"] gives [8, 30, 17, 0]. An entry missing "-" or ":" throws
         * IndexOutOfBoundsException; a null list returns null and an empty list returns an empty
         * list.
         */
        fun getTimeArrayInt(worktime: List<String>?): ArrayList<Int>? {
            if (worktime == null) {
                return null
            }
            val list = ArrayList<Int>()
            for (s in worktime) {
                val sa = s.split("-")
                val s1 = sa[0].split(":")
                list.add(getStringToInt(s1[0]))
                list.add(getStringToInt(s1[1]))

                val s2 = sa[1].split(":")
                list.add(getStringToInt(s2[0]))
                list.add(getStringToInt(s2[1]))

            }
            return list
        }

        /**
         * Two-character strings starting with "0" keep only the second digit, so "08" gives 8.
         * Non-digit text throws NumberFormatException.
         */
        private fun getStringToInt(s: String): Int {
            var sInt = 0
            if (s.length > 1) {
                if (s.substring(0, 1) == "0") {
                    sInt = s.substring(1, 2).toInt()
                } else {
                    sInt = s.toInt()
                }
            } else {
                sInt = s.toInt()

            }
            return sInt
        }


        /**
         * 判断系统通知权限是否打开
         */
        fun isNotificationEnabled(context: Context): Boolean {
            return try {
                // Any exception, for example from an unusual context, is reported as notifications
                // being disabled.
                NotificationManagerCompat.from(context).areNotificationsEnabled()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        /**
         * 去 设置页面 打开通知权限
         */
        fun goToSetNotification(context: Context) {
            val intent: Intent = Intent()
            // Android 8.0 and above uses the standard package extra. 5.0 to 7.1 use the same
            // action with "app_package" and "app_uid" extras. Older versions fall back to the app
            // details page addressed by a package: URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
            } else {//5.0以下
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", context.packageName, null)
            }
            // NEW_TASK lets a non-Activity context start the settings screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }


        /**
         * 去 应用详情页
         */
        fun toSelfSetting(context: Context) {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // GINGERBREAD and above open the app details page by package URI; FROYO and below use
            // the legacy settings component with the package name extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", context.getPackageName(), null)
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.action = Intent.ACTION_VIEW
                intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails")
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName())
            }
            context.startActivity(intent)
        }

        fun bring2Front(mContext: Context) {
            val am = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Inspects at most three tasks. The first whose top activity belongs to this package
            // is moved to the front along with home, and the loop stops. The !! on topActivity
            // throws if a task reports no top activity.
            val recentTaskInfos = am.getRunningTasks(3)
            for (info in recentTaskInfos) {
                KLog.d("fffffff>" + mContext.getPackageName() + "   >" + info.topActivity!!.packageName)
                if (mContext.getPackageName() == info.topActivity!!.packageName) {
                    am.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME)
                    break
                }
            }
        }

        fun toUtf8(str: String): String? {
            var result: String? = null
            try {
                // Encodes to UTF-8 bytes and decodes them straight back, so well-formed input
                // comes back unchanged. The result is null only if the catch block runs.
                result = String(str.toByteArray(charset("UTF-8")), Charsets.UTF_8)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            return result
        }


    }

}
