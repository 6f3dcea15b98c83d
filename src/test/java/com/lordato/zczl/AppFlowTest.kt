/*
 * Robolectric tests that drive the app's screens through their views, as a user would. They check
 * what the app stores locally and what the backend provided by the class rule returns afterwards.
 * Most tests log in first with logIn or loggedIn. They then wait with idleMainLooperUntil for
 * network results delivered on the main looper, and take the next opened activity from Host.next.
 * Several tests also query the backend directly through Retrofit or OkHttp to confirm that a
 * change the screen made actually reached it.
 */
package com.lordato.zczl

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SPUtils
import com.lordato.zczl.adapter.ProjectAdapter
import com.lordato.zczl.adapter.StirProjectAdapter
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.hawk.HawkUtils
import com.lordato.zczl.okhttp.LwRetrofitClient
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.SecRetrofitClient
import com.lordato.zczl.okhttp.StirRetrofitClient
import com.lordato.zczl.okhttp.response.UserinfoResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.ui.activity.CaptureActivity
import com.lordato.zczl.ui.activity.ChangeLanguageActivity
import com.lordato.zczl.ui.activity.ChangeProjectActivity
import com.lordato.zczl.ui.activity.FeedbackActivity
import com.lordato.zczl.ui.activity.ForgetActivity
import com.lordato.zczl.ui.activity.HouseKeeperActivity
import com.lordato.zczl.ui.activity.LaunchActivity
import com.lordato.zczl.ui.activity.LoginActivity
import com.lordato.zczl.ui.activity.MainNewActivity
import com.lordato.zczl.ui.activity.MessageMsgDetailActivity
import com.lordato.zczl.ui.activity.PersonalActivity
import com.lordato.zczl.ui.activity.PersonalChangeActivity
import com.lordato.zczl.ui.activity.WebViewActivity
import com.lordato.zczl.ui.digitalLabour.LabMainActivity
import com.lordato.zczl.ui.digitalLabour.LabWebViewActivity
import com.lordato.zczl.ui.digitalSecurity.SecWebViewActivity
import com.lordato.zczl.ui.digitalSecurity.SecurityMainActivity
import com.lordato.zczl.ui.digitalSecurity.SecurityProjectApplicantItemFragment
import com.lordato.zczl.ui.digitalStirring.StirMainActivity
import com.lordato.zczl.ui.digitalStirring.StirProjectPourTaskItemFragment
import com.lordato.zczl.views.CircularProgressView
import com.lordato.zczl.views.PourCommonDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.uuzuche.lib_zxing.activity.CaptureFragment
import okhttp3.OkHttpClient
import org.json.JSONObject
import okhttp3.Request
import standin.StandInRule
import java.io.File
import java.util.Locale

/** The app's screens as a user drives them, against the stand-in backends (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class AppFlowTest {
    companion object {
        @get:ClassRule @JvmStatic
        val standIn = StandInRule()
    }

    /**
     * The Robolectric application is used to build intents and to reach shadows for permissions
     * and popup windows.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** SPUtils keeps its preferences (the session and the remembered phones) in a static across tests. */
    @Before
    fun noStoredLogin() {
        // Both stores are emptied before every test: the default one with the session, login flag
        // and project id, and phone_sp_name with the remembered phones. This way no test inherits
        // a login from an earlier one.
        SPUtils.getInstance().clear()
        SPUtils.getInstance("phone_sp_name").clear()
    }

    /** Types [phone] and [password] on the login screen, agrees and taps login. */
    private fun logIn(phone: String, password: String): Activity {
        // The login screen is opened directly, so the launch screen is skipped.
        val login = Host.start(Intent(app, LoginActivity::class.java))
        login.findViewById<EditText>(R.id.edPhone).setText(phone)
        login.findViewById<EditText>(R.id.edPwd).setText(password)
        // The agreement box is ticked before the login tap, here and in the code-login test.
        login.findViewById<CheckBox>(R.id.cb).isChecked = true
        login.findViewById<TextView>(R.id.btnLogin).performClick()
        return login
    }

    /** Logs in and lets the main page open. */
    private fun loggedIn(phone: String, password: String): Activity {
        logIn(phone, password)
        // Waits up to 15 seconds for the next activity. The !! makes a login that opens nothing
        // fail right here.
        return Host.next(15_000)!!
    }

    /**
     * True once the adapter holds at least atLeast items within 15 seconds. An adapter not yet set
     * counts as zero items, so the wait continues until one is attached and filled.
     */
    private fun RecyclerView.items(atLeast: Int) = idleMainLooperUntil(15_000) { (adapter?.itemCount ?: 0) >= atLeast }

    /** Taps the function cell at [position] of a grid of item_home_function. */
    private fun RecyclerView.tapCell(position: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.cltItem).performClick()

    /** The task pages of a pager of ProjectAdapter, none until it has one. */
    private fun ViewPager.pages() = (adapter as? ProjectAdapter)?.let { a -> (0 until a.count).map { a.getItem(it) } } ?: emptyList()

    /**
     * A page whose view is not created yet yields the text "null", because toString() is applied
     * to a null value. Checks with endsWith then fail until the page has its view.
     */
    private fun Fragment.taskNumber() = view?.findViewById<TextView>(R.id.tvTaskNumber)?.text.toString()

    @Test
    fun startShowsTheLaunchThenTheLoginScreen() {
        // With no session stored, the launch screen must come first and hand over to login within
        // 10 seconds.
        assertTrue(Host.launch() is LaunchActivity)
        assertTrue(Host.next(10_000) is LoginActivity)
    }

    @Test
    fun passwordLoginKeepsTheSessionAndOpensTheMainPageWithTheNews() {
        // A correct phone and password pair for the backend.
        logIn("13800000002", "driver123")
        val main = Host.next(15_000)

        assertTrue(main is MainNewActivity)
        // key_sid and key_userkey must both be non-empty once the main page is up.
        assertTrue(SPUtils.getInstance().getString("key_sid").isNotEmpty())
        assertTrue(SPUtils.getInstance().getString("key_userkey").isNotEmpty())
        val news = main!!.findViewById<RecyclerView>(R.id.rlvNews)
        // The main page must load at least one news row.
        assertTrue(news.items(1))
        // key_is_login may not be written yet when the main page appears, so the test waits for it
        // before comparing it with "123".
        idleMainLooperUntil(15_000) { SPUtils.getInstance().getString("key_is_login").isNotEmpty() }
        assertEquals("123", SPUtils.getInstance().getString("key_is_login"))
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageAndKeepsNothing() {
        // The login attempt uses a password the backend rejects.
        val login = logIn("13800000002", "wrong")

        // The failure is only shown as a toast with the server's message. The test checks that the
        // text is not empty, not its wording.
        assertTrue(idleMainLooperUntil(15_000) { ShadowToast.shownToastCount() > 0 })
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text
        assertTrue(toast.isNotEmpty())
        // Nothing is stored on failure: key_sid stays "", no activity opens, and the login screen
        // is not finishing.
        assertEquals("", SPUtils.getInstance().getString("key_sid"))
        assertNull(Host.next(0))
        assertFalse(login.isFinishing)
    }

    @Test
    fun aStaleSessionClearsTheStoredDataAndOpensLogin() {
        // Plants a session the backend does not know, a login flag and a cached profile, so the
        // main page starts as if a user were signed in.
        SPUtils.getInstance().put("key_sid", "stale")
        SPUtils.getInstance().put("key_is_login", "123")
        HawkUtils.getInstance().putHawk("hawk_personal_data", UserinfoResponse())

        Host.start(Intent(app, MainNewActivity::class.java))

        // The main page must give way to login. The session, the login flag and the cached profile
        // must all be gone.
        assertTrue(Host.next(15_000) is LoginActivity)
        assertEquals("", SPUtils.getInstance().getString("key_sid"))
        assertEquals("", SPUtils.getInstance().getString("key_is_login"))
        assertNull(HawkUtils.getInstance().getHawk("hawk_personal_data"))
    }

    @Test
    fun eachModuleTileOpensThatModulesTabs() {
        // Tile positions 0, 1, 2 and 6 of rlvContent are expected to open the portal, labour,
        // mixing and safety modules, in that order.
        val main = loggedIn("13800000001", "manager123")
        // The tiles are tapped only after the inner login token is stored. The result of this wait
        // is not asserted.
        idleMainLooperUntil(15_000) { !LocalUtils.getInnerLoginToken().isNullOrEmpty() }
        val tiles = main.findViewById<RecyclerView>(R.id.rlvContent)
        // Collects the class of the activity each tap opens. Host.next's !! fails the test if a
        // tap opens nothing within 15 seconds.
        val opened = listOf(0, 1, 2, 6).map { position ->
            tiles.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            Host.next(15_000)!!.javaClass
        }
        assertEquals(listOf(MainActivity::class.java, LabMainActivity::class.java, StirMainActivity::class.java,
            SecurityMainActivity::class.java), opened)
    }

    @Test
    fun thePortalTabsFollowTheExtraAndTheCodesTheFragmentsPost() {
        loggedIn("13800000001", "manager123")
        // first_param 4 makes the screen start on the "me" tab, as the first assertion checks.
        val main = Host.start(Intent(app, MainActivity::class.java).putExtra("first_param", 4)) as MainActivity
        val fm = main.supportFragmentManager
        val tabs = listOf("home", "project", "work", "message", "me")
        // single() fails when no tab or more than one tab is visible, so exactly one of the five
        // tagged tabs must show.
        fun shown() = fm.fragments.single { it.isVisible && it.tag in tabs }.tag
        // Posts the RxBus code, runs the main looper so the tab switch takes place, and returns
        // the tag now shown.
        fun post(code: Int): String? {
            RxBus.getDefault().post(RxEventEntity(code))
            shadowOf(Looper.getMainLooper()).idle()
            return shown()
        }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("me", shown())
        assertEquals("work", post(ConstantOther.RX_SWITCH_WORK))
        assertEquals("message", post(ConstantOther.RX_SWITCH_MESSAGE))
        assertEquals("project", post(ConstantOther.RX_SWITCH_PROJECT))
        // Posting RX_SWITCH_PROJECT while the project tab is already shown must put a new fragment
        // instance under the same tag.
        val project = fm.findFragmentByTag("project")
        post(ConstantOther.RX_SWITCH_PROJECT)
        assertTrue(fm.findFragmentByTag("project") !== project)
    }

    @Test
    fun thePortalHomePausesItsCarWebViewWithIt() {
        loggedIn("13800000001", "manager123")
        val fm = (Host.start(Intent(app, MainActivity::class.java)) as MainActivity).supportFragmentManager
        shadowOf(Looper.getMainLooper()).idle()
        val home = fm.findFragmentByTag("home")!!
        // Capping the home fragment at STARTED pauses it. Its car web view must have had onPause
        // called as well.
        fm.beginTransaction().setMaxLifecycle(home, Lifecycle.State.STARTED).commitNow()
        assertTrue(shadowOf(home.requireView().findViewById<WebView>(R.id.carWebView)).wasOnPauseCalled())
    }

    @Test
    fun anEmptyMessageListStaysThereToBePulledAgain() {
        loggedIn("13800000005", "worker123")
        // first_param 3 opens this screen with the message tab in front.
        val main = Host.start(Intent(app, MainActivity::class.java).putExtra("first_param", 3))
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.tvMessageMsg).performClick()
        // For both list tags, the empty-list notice must appear while the refresh layout stays
        // visible, so an empty answer can still be pulled again.
        for (tag in listOf("待办", "消息-消息")) {
            val list = (main as MainActivity).supportFragmentManager.findFragmentByTag(tag)!!.requireView()
            assertTrue(idleMainLooperUntil(15_000) { list.findViewById<View>(R.id.tvNoMessage).visibility == View.VISIBLE })
            assertEquals(View.VISIBLE, list.findViewById<View>(R.id.refresh).visibility)
        }
    }

    @Test
    fun aScannedCodeReachesThePageAsItsJson() {
        shadowOf(app).grantPermissions(CAMERA)
        val web = Host.start(Intent(app, WebViewActivity::class.java).putExtra("url", "http://portal.example/web/index.html"))
            as WebViewActivity
        // The page's scan() is called directly. The activity it starts for a result is then
        // answered with a value that contains quotes and a backslash.
        web.WebViewJavaScriptInterface().scan()
        val scan = shadowOf(web).nextStartedActivityForResult.intent
        // The value checks escaping: whatever the page receives must parse back to exactly
        // C-"15"\.
        shadowOf(web).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("first_param", "C-\"15\"\\"))

        val script = shadowOf(web.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript
        // The script is expected to be scanNotify('<json>'). The argument is cut out and its
        // doubled backslashes are undone, as the JavaScript string literal would, before
        // JSONObject reads the value.
        val json = script.substringAfter("scanNotify('").substringBeforeLast("')").replace("\\\\", "\\")
        assertEquals("C-\"15\"\\", JSONObject(json).getString("value"))
    }

    @Test
    fun feedbackGoesOutWithItsTypeTitleAndContent() {
        loggedIn("13800000003", "apply123")
        val feedback = Host.start(Intent(app, FeedbackActivity::class.java))
        val types = feedback.findViewById<Spinner>(R.id.spinner)
        // The feedback types come from the backend, so the spinner must be filled before the first
        // type is selected.
        assertTrue(idleMainLooperUntil(15_000) { types.adapter.count > 0 })
        types.setSelection(0)
        shadowOf(Looper.getMainLooper()).idle()
        feedback.findViewById<EditText>(R.id.edTitle).setText("Gate")
        feedback.findViewById<EditText>(R.id.ed).setText("The east gate sticks")
        // On success the screen finishes, which the next line waits for.
        feedback.findViewById<View>(R.id.btn).performClick()

        assertTrue(idleMainLooperUntil(15_000) { feedback.isFinishing })
        // The backend's feedback hook returns what it received. The body must contain the typed
        // title and content as JSON fields.
        val stored = OkHttpClient().newCall(Request.Builder().url("http://portal.example/_standin/feedback").build())
            .execute().body()!!.string()
        assertTrue(stored, stored.contains("\"title\":\"Gate\"") && stored.contains("\"content\":\"The east gate sticks\""))
    }

    @Test
    fun aNewLanguageIsKeptAndTheMainPageComesBackInIt() {
        // Locale.getDefault() is JVM-wide. It is restored in finally so a language change here
        // cannot carry over into later tests.
        val before = Locale.getDefault()
        try {
            loggedIn("13800000001", "manager123")
            val languages = Host.start(Intent(app, ChangeLanguageActivity::class.java))
            // Position 2 of the language list is the choice whose texts are checked against the
            // French resources below.
            languages.findViewById<RecyclerView>(R.id.rlv).findViewHolderForAdapterPosition(2)!!.itemView.performClick()

            val main = Host.next(15_000)
            assertTrue(main is MainNewActivity)
            // A context set to Locale.FRANCE supplies the expected French string, so the check
            // does not depend on the current default locale.
            val french = app.createConfigurationContext(Configuration().apply { setLocale(Locale.FRANCE) })
            assertTrue(Host.texts(main!!).contains(french.getString(R.string.txt_work_1)))
            // The tag stored in language_SP must parse to the language "fr".
            assertEquals("fr", Locale.forLanguageTag(app.getSharedPreferences("language_SP", 0)
                .getString("locale_language", "")!!).language)
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun openingAnUnreadMessageMarksItReadThere() {
        loggedIn("13800000001", "manager123")
        // Opens the list for second_param "8" and waits for its messages. It is called twice so
        // the second call reads the read flags afresh from the backend.
        fun messages(): MessageMsgDetailActivity {
            val list = Host.start(Intent(app, MessageMsgDetailActivity::class.java).putExtra("second_param", "8"))
                as MessageMsgDetailActivity
            assertTrue(idleMainLooperUntil(15_000) { list.messageMsgDesList.isNotEmpty() })
            return list
        }
        val list = messages()
        // The first message starts out unread, "0".
        assertEquals("0", list.messageMsgDesList[0].is_read)

        list.findViewById<RecyclerView>(R.id.mgsRlv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        assertTrue(Host.next(15_000) is WebViewActivity)
        // After the message is opened, the list's own entry must turn "1", and a newly opened list
        // must show that the backend kept the change.
        assertTrue(idleMainLooperUntil(15_000) { list.messageMsgDesList[0].is_read == "1" })
        assertEquals("1", messages().messageMsgDesList[0].is_read)
    }

    /** A QR code of [text], as the camera would see it. */
    private fun qr(text: String): Bitmap {
        // Encodes text as a 300x300 bit matrix and paints each cell black or white, giving a
        // bitmap the scanner's decoder can read.
        val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        for (x in 0 until 300) for (y in 0 until 300) bitmap.setPixel(x, y, if (bits[x, y]) Color.BLACK else Color.WHITE)
        return bitmap
    }

    @Test
    fun scanningACarsCodeTakesItForTheTask() {
        loggedIn("13800000002", "driver123")
        val scan = Host.start(Intent(app, CaptureActivity::class.java).putExtra("type", 0)
            .putExtra("first_param", "86").putExtra("second_param", "").putExtra("third_param", "")) as CaptureActivity
        // Exactly one CaptureFragment must be present. It is fed a generated bitmap instead of
        // camera frames.
        val camera = scan.supportFragmentManager.fragments.filterIsInstance<CaptureFragment>().single()

        camera.decode(qr("C-015"))
        // Decoding must bring up a popup. Confirming it with tv_sure must finish the scanner with
        // RESULT_OK.
        assertTrue(idleMainLooperUntil(15_000) { shadowOf(app).latestPopupWindow?.isShowing == true })
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_sure).performClick()

        assertTrue(idleMainLooperUntil(15_000) { scan.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
    }

    /**
     * Blocking fetch of the current session's profile straight from the backend, used to compare
     * with what the app cached. The !! fails the test if no data comes back.
     */
    private fun userinfo() =
        RetrofitClient.getInstance().create(ApiService::class.java).userinfo(LocalUtils.getSID()).blockingFirst().getData()!!

    @Test
    fun aChangedNameIsSavedAndKeptInTheProfile() {
        loggedIn("13800000002", "driver123")
        // Waits for the cached profile, which the name check reads afterwards.
        assertTrue(idleMainLooperUntil(15_000) { HawkUtils.getInstance().getHawk("hawk_personal_data") != null })
        // first_param 0 opens the change screen for the field that both assertions read as
        // truename.
        val change = Host.start(Intent(app, PersonalChangeActivity::class.java).putExtra("first_param", 0))
        change.findViewById<EditText>(R.id.tv).setText("Li Na")
        change.findViewById<View>(R.id.tvSure).performClick()

        assertTrue(idleMainLooperUntil(15_000) { change.isFinishing })
        // The new name must be in the local Hawk cache and in the backend's profile.
        assertEquals("Li Na", (HawkUtils.getInstance().getHawk("hawk_personal_data") as UserinfoResponse).truename)
        assertEquals("Li Na", userinfo().truename)
    }

    @Test
    fun aPickedProjectBecomesTheCurrentOne() {
        loggedIn("13800000001", "manager123")
        val projects = Host.start(Intent(app, ChangeProjectActivity::class.java))
        val list = projects.findViewById<RecyclerView>(R.id.rlv)
        // At least three projects must load so that position 2 exists.
        assertTrue(list.items(3))
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        assertTrue(idleMainLooperUntil(15_000) { projects.isFinishing })
        // The pick is stored under key_project_id and must equal the backend profile's projectid.
        // The id must be neither empty nor "0".
        val picked = SPUtils.getInstance().getString("key_project_id")
        assertEquals(picked, userinfo().projectid)
        assertTrue(picked.isNotEmpty() && picked != "0")
    }

    /** What the stand-in's test hook [name] tells (the code it drew or sent). */
    private fun hook(name: String) = JSONObject(OkHttpClient().newCall(Request.Builder()
        .url("http://portal.example/_standin/$name").build()).execute().body()!!.string()).getString("data")

    @Test
    fun aCodeLoginTakesTheImageCodeThenTheTextedCode() {
        val login = Host.start(Intent(app, LoginActivity::class.java))
        // The code login starts with a tap on tvOtherLogin before the code fields are used.
        login.findViewById<View>(R.id.tvOtherLogin).performClick()
        val phone = login.findViewById<EditText>(R.id.edPhone)
        phone.setText("13800000003")
        phone.requestFocus()
        // Focus moves from the phone field to the image-code field. The test then waits for the
        // code image to be drawn.
        login.findViewById<EditText>(R.id.edImgCode).requestFocus()
        assertTrue(idleMainLooperUntil(15_000) { login.findViewById<ImageView>(R.id.imgCode).drawable != null })
        // The image code is read from the backend's captcha hook for this phone, not from the
        // picture.
        login.findViewById<EditText>(R.id.edImgCode).setText(hook("captcha?phone=13800000003"))
        login.findViewById<View>(R.id.tvSendCode).performClick()
        // The send button turning disabled marks the SMS step as done. The texted code is then
        // read from the sms hook.
        assertTrue(idleMainLooperUntil(15_000) { !login.findViewById<View>(R.id.tvSendCode).isEnabled })
        login.findViewById<EditText>(R.id.edCode).setText(hook("sms?phone=13800000003&type=login"))
        login.findViewById<CheckBox>(R.id.cb).isChecked = true
        login.findViewById<View>(R.id.btnLogin).performClick()

        assertTrue(Host.next(15_000) is MainNewActivity)
        assertTrue(SPUtils.getInstance().getString("key_sid").isNotEmpty())
    }

    @Test
    fun aResetWithTwoDifferentPasswordsIsRefusedOnTheSpot() {
        val forget = Host.start(Intent(app, ForgetActivity::class.java))
        forget.findViewById<EditText>(R.id.edPhone).setText("13800000003")
        forget.findViewById<EditText>(R.id.edImgCode).setText("1234")
        forget.findViewById<EditText>(R.id.edCode).setText("123456")
        forget.findViewById<EditText>(R.id.edPwd).setText("new123")
        forget.findViewById<EditText>(R.id.edPwdAgain).setText("new124")
        // The two passwords differ, so the screen must refuse at once with the txt_pwd_not_same
        // toast. The other fields are only filled so that they are not empty.
        forget.findViewById<View>(R.id.btnSubmit).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(forget.getString(R.string.txt_pwd_not_same), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theAreaCodesComeInTheOrderOfTheirLetters() {
        // Keeps the entries of type 1 as letters. These must include L and M and must already be
        // in sorted order.
        val letters = RetrofitClient.getInstance().create(ApiService::class.java).statecode("a").blockingFirst().getData()!!
            .getList().filter { it.type == 1 }.map { it.name.orEmpty() }
        assertTrue(letters.containsAll(listOf("L", "M")))
        assertEquals(letters.sorted(), letters)
    }

    @Test
    fun loggingOutEndsTheSessionAndGoesBackToLoginWhichOffersThePhoneButNotThePassword() {
        loggedIn("13800000002", "driver123")
        // The session is kept so it can be tried against the backend after logout.
        val sid = SPUtils.getInstance().getString("key_sid")
        val main = Host.start(Intent(app, MainActivity::class.java).putExtra("first_param", 4))
        shadowOf(Looper.getMainLooper()).idle()
        // Logout asks for confirmation. The test confirms with the dialog's BUTTON_NEGATIVE.
        main.findViewById<View>(R.id.btnLogout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

        val login = Host.next(15_000) as LoginActivity
        assertEquals("", SPUtils.getInstance().getString("key_sid"))
        // The remembered-phones store must not contain the password.
        assertFalse(SPUtils.getInstance("phone_sp_name").getString("phone").contains("driver123"))
        login.findViewById<View>(R.id.imgMorePhone).performClick()
        val phones = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.phone_recycleView)
        // The popup's list is measured and laid out by hand so that its first view holder exists
        // before it is tapped.
        phones.measure(0, 0)
        phones.layout(0, 0, 480, 800)
        phones.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("13800000002", login.findViewById<EditText>(R.id.edPhone).text.toString())
        // Putting the old session back locally shows that the backend itself now refuses it:
        // userinfo answers with code 401.
        SPUtils.getInstance().put("key_sid", sid)
        assertEquals(401, RetrofitClient.getInstance().create(ApiService::class.java).userinfo(sid).blockingFirst().getCode())
    }

    @Test
    fun completingAPourFinishesThatRequestAndOffersItsRating() {
        loggedIn("13800000005", "worker123")
        // The mixing module is opened directly, not through a tile on the main page.
        val stir = Host.start(Intent(app, StirMainActivity::class.java)) as StirMainActivity
        stir.findViewById<View>(R.id.tabProject).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tasks = stir.supportFragmentManager.findFragmentByTag("project")!!.requireView().findViewById<ViewPager>(R.id.vpPourTask)
        assertTrue(idleMainLooperUntil(15_000) { (tasks.adapter?.count ?: 0) > 0 })
        val task = (tasks.adapter as StirProjectAdapter).getItem(0) as StirProjectPourTaskItemFragment
        // Waits until the first task has loaded both of its pour requests.
        assertTrue(idleMainLooperUntil(15_000) { task.pourTaskInfo?.pourrequest?.size == 2 })
        // R-78 is the second request, so the page's pager has moved off the first one
        task.requireView().findViewById<ViewPager>(R.id.vpPourQuest).currentItem =
            task.pourTaskInfo!!.pourrequest!!.indexOfFirst { it.requestno == "R-78" }
        // The same button reads completion_of_pouring before the tap and evaluate afterwards, so
        // its text follows the request's status.
        val button = task.requireView().findViewById<TextView>(R.id.tv_pour_function)
        assertEquals(task.getString(R.string.completion_of_pouring), button.text.toString())
        // The tap opens a PourCommonDialog, which is confirmed with negative_btn.
        button.performClick()
        (ShadowDialog.getLatestDialog() as PourCommonDialog).findViewById<View>(R.id.negative_btn).performClick()

        // Status 2 for R-78 must show both in the page's own data and in the backend's
        // pourTasksInfo for task "301".
        assertTrue(idleMainLooperUntil(15_000) { task.pourTaskInfo!!.pourrequest!!.single { it.requestno == "R-78" }.status == 2 })
        assertEquals(2, StirRetrofitClient.getInstance().create(ApiService::class.java).pourTasksInfo(LocalUtils.getSID(), "301")
            .blockingFirst().getData()!!.pourrequest!!.single { it.requestno == "R-78" }.status)
        assertEquals(task.getString(R.string.evaluate), button.text.toString())
    }

    /** Opens the mixing project tab, waits till its [pager] is [ready], then the system builds the kept pages again. */
    private fun rotateTheMixingProject(pager: Int, ready: (ViewPager) -> Boolean) {
        // setup() on a controller lets the test later recreate the activity, as happens on a
        // configuration change.
        val stir = Robolectric.buildActivity(StirMainActivity::class.java).setup()
        stir.get().findViewById<View>(R.id.tabProject).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tasks = stir.get().supportFragmentManager.findFragmentByTag("project")!!.requireView().findViewById<ViewPager>(pager)
        assertTrue(idleMainLooperUntil(15_000) { ready(tasks) })
        // recreate() destroys the activity and rebuilds it from saved state. The project fragment
        // found again must still hold child fragments.
        stir.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(stir.get().supportFragmentManager.findFragmentByTag("project")!!.childFragmentManager.fragments.isNotEmpty())
    }

    @Test
    fun aPourTaskAndItsRequestPagesOutliveARotation() {
        loggedIn("13800000005", "worker123")
        // Ready once the first task page has child fragments of its own.
        rotateTheMixingProject(R.id.vpPourTask) {
            ((it.adapter as? StirProjectAdapter)?.getItem(0)?.childFragmentManager?.fragments?.size ?: 0) > 0 }
    }

    @Test
    fun anApplicantsMixingTaskPagesOutliveARotation() {
        loggedIn("13800000003", "apply123")
        // Waits until userType is 1 before checking the pages under vpDriver.
        assertTrue(idleMainLooperUntil(15_000) { LocalUtils.userType == 1 })
        rotateTheMixingProject(R.id.vpDriver) { it.pages().isNotEmpty() }
    }

    @Test
    fun theApplicantsProjectTabStartsAReceivedCarAndRatesAReturnedOne() {
        loggedIn("13800000003", "apply123")
        assertTrue(idleMainLooperUntil(15_000) { LocalUtils.userType == 1 })
        // first_param 1 opens the screen on the project tab, whose fragment is looked up next.
        val main = Host.start(Intent(app, MainActivity::class.java).putExtra("first_param", 1)) as MainActivity
        shadowOf(Looper.getMainLooper()).idle()
        val tasks = main.supportFragmentManager.findFragmentByTag("project")!!.requireView().findViewById<ViewPager>(R.id.vpDriver)
        // Pages are matched by the endings of their task numbers, not by position, because their
        // order is not fixed by the test.
        assertTrue(idleMainLooperUntil(15_000) { tasks.pages().any { it.taskNumber().endsWith("YC-0088") } })
        val page = tasks.pages().single { it.taskNumber().endsWith("YC-0088") }
        // Moves the pager onto the page first, so the button tapped belongs to the current page.
        tasks.currentItem = tasks.pages().indexOf(page)
        val button = page.requireView().findViewById<TextView>(R.id.btnStatus)
        assertEquals(page.getString(R.string.txt_task_start_task), button.text.toString())
        button.performClick()

        // Starting the task must change the button to txt_task_application_delay. The backend's
        // usedetail 88 must change to usedetail_to_end.
        assertTrue(idleMainLooperUntil(15_000) { button.text.toString() == page.getString(R.string.txt_task_application_delay) })
        val task = RetrofitClient.getInstance().create(ApiService::class.java).usedetailInfo(LocalUtils.getSID(), "88")
            .blockingFirst().getData()!!
        assertEquals("usedetail_to_end", task.status)

        val returned = tasks.pages().single { it.taskNumber().endsWith("YC-0091") }
        tasks.currentItem = tasks.pages().indexOf(returned)
        val rate = returned.requireView().findViewById<TextView>(R.id.btnStatus)
        assertEquals(returned.getString(R.string.txt_task_go_evaluation), rate.text.toString())
        rate.performClick()
        // Rating must open a dialog. Any shown dialog containing arb1 satisfies the check.
        assertTrue(ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.arb1) != null })
    }

    @Test
    fun aPickedPhotoIsUploadedAndBecomesTheAvatar() {
        loggedIn("13800000002", "driver123")
        assertTrue(idleMainLooperUntil(15_000) { HawkUtils.getInstance().getHawk("hawk_personal_data") != null })
        // A PNG of a generated QR code serves as the photo, so its exact bytes can be compared
        // later.
        val photo = File(app.cacheDir, "head.png")
        photo.outputStream().use { qr("head").compress(Bitmap.CompressFormat.PNG, 100, it) }
        val personal = Host.start(Intent(app, PersonalActivity::class.java)) as PersonalActivity

        personal.upload(photo.path) // what the picker hands on

        // The cached avatar must point into uploads. The file the backend serves at that address
        // must match the picked file byte for byte.
        assertTrue(idleMainLooperUntil(15_000) {
            (HawkUtils.getInstance().getHawk("hawk_personal_data") as UserinfoResponse).avatar?.contains("uploads") == true })
        val avatar = userinfo().avatar!!
        val served = OkHttpClient().newCall(Request.Builder().url(avatar).build()).execute().body()!!.bytes()
        assertTrue(served.contentEquals(photo.readBytes()))
    }

    /** Logs in and opens the module behind the main page's tile at [position]. */
    private fun module(phone: String, password: String, position: Int): Activity {
        val main = loggedIn(phone, password)
        // Like the tile test, waits for the inner login token before tapping. The result of the
        // wait is not asserted.
        idleMainLooperUntil(15_000) { !LocalUtils.getInnerLoginToken().isNullOrEmpty() }
        main.findViewById<RecyclerView>(R.id.rlvContent).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return Host.next(15_000)!!
    }

    @Test
    fun allOnAModuleHomeShowsItsFunctionTreeAndATappedFunctionOpensAndIsCounted() {
        // Tile 1 opens the labour module.
        val lab = module("13800000001", "manager123", 1) as LabMainActivity
        val home = lab.findViewById<RecyclerView>(R.id.functionRlv)
        // The home function grid must have at least two cells. Its last cell is tapped, and the
        // work tab is looked up after it.
        assertTrue(home.items(2))
        home.tapCell(home.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        val groups = lab.supportFragmentManager.findFragmentByTag("work")!!.requireView().findViewById<RecyclerView>(R.id.rlv)
        assertTrue(groups.items(1))
        // The work tab must list the labour backend's group and function names.
        assertTrue(Host.texts(lab).containsAll(listOf("Workers", "Attendance", "Roster", "Wages")))

        // Cell 1 of the first group's rvMenu grid is expected to open LabWebViewActivity with
        // is_app=1 added to its address.
        groups.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rvMenu).tapCell(1)

        val web = Host.next(15_000)
        assertTrue(web is LabWebViewActivity)
        assertEquals("http://lab.example/web/#/roster?is_app=1", web!!.intent.getStringExtra("url"))
        // Counting that use must make function 202 the first entry of the labour backend's by-use
        // list for "8".
        assertTrue(idleMainLooperUntil(15_000) { LwRetrofitClient.getInstance().create(ApiService::class.java)
            .getMenuByUseTotal(LocalUtils.lwSeSID, "8").blockingFirst().getData()!![0].id == "202" })
        // HouseKeeperActivity shows the portal's function tree, so its names differ from the
        // labour ones.
        val keeper = Host.start(Intent(app, HouseKeeperActivity::class.java))
        assertTrue(keeper.findViewById<RecyclerView>(R.id.rlv).items(2))
        assertTrue(Host.texts(keeper).containsAll(listOf("Vehicles", "Car apply", "Office", "Messages")))
    }

    @Test
    fun theLabourProjectTabsMapShowsTheUsersOwnProject() {
        val lab = module("13800000003", "apply123", 1) as LabMainActivity
        lab.findViewById<View>(R.id.tabProject).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The project tab's map must load an address with mapType=2 and id=7.
        val map = lab.supportFragmentManager.findFragmentByTag("project")!!.requireView().findViewById<WebView>(R.id.mapWebView)
        assertTrue(idleMainLooperUntil(15_000) { shadowOf(map).lastLoadedUrl?.contains("map?mapType=2&id=7&") == true })
    }

    @Test
    fun anApplicantsSafetyProjectTabShowsHisTaskPagesAndEndsAUse() {
        val main = loggedIn("13800000003", "apply123")
        // Both the inner token and userType 1 are waited for before the safety tile at position 6
        // is tapped.
        idleMainLooperUntil(15_000) { !LocalUtils.getInnerLoginToken().isNullOrEmpty() && LocalUtils.userType == 1 }
        main.findViewById<RecyclerView>(R.id.rlvContent).findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        val safety = Host.next(15_000) as SecurityMainActivity
        safety.findViewById<View>(R.id.tabProject).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val project = safety.supportFragmentManager.findFragmentByTag("project")!!.requireView()
        val tasks = project.findViewById<ViewPager>(R.id.vpDriver)
        assertTrue(idleMainLooperUntil(15_000) { tasks.pages().isNotEmpty() })
        assertTrue(idleMainLooperUntil(15_000) { shadowOf(project.findViewById<WebView>(R.id.mapWebView)).lastLoadedUrl?.contains("&id=7&") == true })
        // Every page under vpDriver must be a SecurityProjectApplicantItemFragment.
        assertTrue(tasks.pages().all { it is SecurityProjectApplicantItemFragment })
        val page = tasks.pages().single { it.taskNumber().endsWith("YC-0089") }
        tasks.currentItem = tasks.pages().indexOf(page)

        // btnStatus1 must move the safety backend's usedetail 89 to usedetail_to_evaluate.
        page.requireView().findViewById<TextView>(R.id.btnStatus1).performClick()

        assertTrue(idleMainLooperUntil(15_000) { SecRetrofitClient.getInstance().create(ApiService::class.java)
            .usedetailInfo(LocalUtils.lwSeSID, "89").blockingFirst().getData()!!.status == "usedetail_to_evaluate" })
        assertTrue(idleMainLooperUntil(15_000) {
            // After that, the page's btnStatus must offer the rating.
            page.requireView().findViewById<TextView>(R.id.btnStatus).text.toString() == page.getString(R.string.txt_task_go_evaluation) })
    }

    /** What a page's file input gets when the user [closes] its chooser popup one way or another. */
    private fun fileInputAnswers(web: Activity, closes: (PopupWindow) -> Unit): List<Array<Uri>?> {
        // Calls onShowFileChooser itself with a callback that records every answer, so the test
        // sees both how many answers arrive and what they hold.
        val page = web.findViewById<WebView>(R.id.webView)
        val answers = ArrayList<Array<Uri>?>()
        shadowOf(page).webChromeClient!!.onShowFileChooser(page, { answers.add(it) }, null)
        closes(shadowOf(app).latestPopupWindow)
        return answers
    }

    @Test
    fun eachWebPagesFileInputIsAnsweredOnceWhenThePermissionsAreDeniedOrTheChooserIsClosed() {
        for ((screen, url) in listOf(WebViewActivity::class.java to "http://portal.example/web/index.html",
                LabWebViewActivity::class.java to "http://lab.example/web/#/roster",
                SecWebViewActivity::class.java to "http://safety.example/web/#/report")) {
            val web = Host.start(Intent(app, screen).putExtra("url", url))
            // The screen's simple name labels any failure. Exactly one null answer is expected.
            assertEquals(screen.simpleName, listOf<Array<Uri>?>(null), fileInputAnswers(web) {
                it.contentView.findViewById<View>(R.id.tv_pic_album).performClick()
                // The album choice is followed by all three permissions denied for request code
                // 100.
                web.onRequestPermissionsResult(100, arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA), IntArray(3) { PERMISSION_DENIED })
            })
            assertEquals(screen.simpleName, listOf<Array<Uri>?>(null), fileInputAnswers(web) { it.dismiss() }) // the back key
        }
    }

    @Test
    fun theMixingHomeShowsNoticesRingAndOrganizationAndAFunctionTapLeavesTheToDosUnread() {
        loggedIn("13800000003", "apply123")
        assertTrue(idleMainLooperUntil(15_000) { HawkUtils.getInstance().getHawk("hawk_personal_data") != null })
        val stir = Host.start(Intent(app, StirMainActivity::class.java))
        val api = StirRetrofitClient.getInstance().create(ApiService::class.java)
        // The ring's inputs are read from the mixing backend for the current session.
        val top = api.stirAppTop(LocalUtils.getSID()).blockingFirst().getData()!!.top
        // The share is total over value times 100, truncated. For example, total 3 of value 8
        // gives 37.5, and the ring is expected to show 37.
        val share = (top.total.toFloat() / top.value.toFloat() * 100).toInt()
        // The share must be above 0, so the ring check below cannot pass on an untouched ring.
        assertTrue(share > 0)
        assertTrue(stir.findViewById<RecyclerView>(R.id.AnnouncementRlv).items(1))
        // The ring's progress must come to equal that share.
        assertTrue(idleMainLooperUntil(15_000) { stir.findViewById<CircularProgressView>(R.id.pv).progress == share })
        // The organisation line must be the formatted txt_organization text for "Sub A".
        assertTrue(Host.texts(stir).contains(stir.getString(R.string.txt_organization, "Sub A")))

        val functions = stir.findViewById<RecyclerView>(R.id.functionRlv)
        assertTrue(functions.items(3) && stir.findViewById<RecyclerView>(R.id.upcomingRlv).items(2))
        // Function cell 1 must open WebViewActivity. Counting the use must then put 402 first in
        // the mixing by-use list.
        functions.tapCell(1)

        assertTrue(Host.next(15_000) is WebViewActivity)
        assertTrue(idleMainLooperUntil(15_000) { api.getStirMenuByUseTotal(LocalUtils.getSID(), "8").blockingFirst()
            .getData()!![0].id == "402" })
        // After the function tap, every row of the mixing to-do list must still be unread, "0".
        assertTrue(api.stirToDoList(LocalUtils.getSID(), "1", "5").blockingFirst().getData()!!.rows.all { it.is_read == "0" })
    }
}
