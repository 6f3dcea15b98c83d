/*
 * Drives Version_update with server versions on either side of 1.1.3, which the tests treat as the
 * app's own, using a bare Robolectric activity. Each test checks the outcome: a popup naming the
 * new version, a "latest" toast, or nothing at all. Popups and toasts are read back through
 * Robolectric shadows. The download case polls the main looper until the failure toast appears.
 */
package com.lordato.zczl.version

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.lordato.zczl.R
import com.lordato.zczl.idleMainLooperUntil
import com.lordato.zczl.okhttp.response.VersionResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class Version_updateTest {

    /**
     * setup() takes the activity through create, start and resume, so it has a window whose decor
     * view is handed to Version_update.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val update = Version_update(activity, activity.window.decorView)

    /**
     * The .example host is reserved and never resolves, so a download from this URL fails, as the
     * download test expects.
     */
    private fun version(v: String) = VersionResponse.Data().apply { version = v; url = "http://portal.example/apk/app-$v.apk" }

    /**
     * Idles first so a posted toast is shown, then reads its message view; null when no toast was
     * shown.
     */
    private fun toast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    @Test
    fun aNewerServerVersionOffersTheDownload() {
        update.update_Version(version("1.2.0"), false)

        val popup = shadowOf(activity.application).latestPopupWindow
        assertTrue(popup.isShowing)
        assertEquals(activity.getString(R.string.txt_new_version, "1.2.0"),
            popup.contentView.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun aTwoDigitPartIsComparedAsANumber() {
        // Compared part by part as numbers, 10 > 3 makes this newer, whereas comparing the text
        // "10" with "3" would not.
        update.update_Version(version("1.1.10"), false)

        assertTrue(shadowOf(activity.application).latestPopupWindow.isShowing)
    }

    @Test
    fun aFailedDownloadIsToldAndTheAppGoesOn() {
        update.update_Version(version("1.2.0"), false)
        // Clicking tv_sure on the popup starts the download.
        shadowOf(activity.application).latestPopupWindow.contentView.findViewById<TextView>(R.id.tv_sure).performClick()

        // Each round re-reads the latest toast, giving the failed download up to 15 seconds to
        // report.
        assertTrue(idleMainLooperUntil(15_000) { toast() == activity.getString(R.string.toast_download_failed) })
    }

    @Test
    fun theSameOrAnOlderVersionSaysLatestOnlyWhenAsked() {
        update.update_Version(version("1.1.3"), false)
        // With the flag false, neither the same nor an older version shows a toast or popup; with
        // true, the same version gets the "latest" message.
        update.update_Version(version("1.0.9"), false)
        assertNull(toast())
        assertNull(shadowOf(activity.application).latestPopupWindow)

        update.update_Version(version("1.1.3"), true)
        assertEquals(activity.getString(R.string.txt_latest_version), toast())
    }
}
