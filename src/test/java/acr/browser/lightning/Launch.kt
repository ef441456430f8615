/*
 * Manual run of SplashActivity under Robolectric that asserts nothing: it pumps the main looper
 * until a stop condition holds, then prints the started intent, the dialog title, the last toast
 * and every "settings" key.
 */
package acr.browser.lightning

import android.os.Looper
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The start, as the README says: Robolectric plays the device until the splash opens another
 * activity or shows its dialog (30 seconds at most), then this prints where it ended.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun launch() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 30000
        // The loop stops at whichever comes first: a recorded activity start, any dialog, or the
        // deadline.
        while (shadowOf(splash).peekNextStartedActivity() == null && ShadowDialog.getLatestDialog() == null
            && System.currentTimeMillis() < end) {
            // idle runs tasks posted to the main thread, where the results of the splash's
            // background work arrive; the sleep gives that work time to finish.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        println("Started: ${shadowOf(splash).peekNextStartedActivity()}")
        // With no dialog, or one lacking AppCompat's alertTitle view, this prints null.
        println("Dialog: ${ShadowDialog.getLatestDialog()?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text}")
        println("Toast: ${ShadowToast.getTextOfLatestToast()}")
        println("Proxy settings: ${splash.getSharedPreferences("settings", 0).all}")
    }
}
