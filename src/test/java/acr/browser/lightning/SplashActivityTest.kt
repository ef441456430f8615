/*
 * Runs SplashActivity under Robolectric against a local HttpServer bound on the port of the native
 * update address. Each test registers bodies by path with serve, launches the splash, pumps the
 * main looper until a condition holds, then checks the started activity, dialog, toast and
 * "settings" preferences. requests records every path hit so retry counts can be checked.
 * ShadowWebViewFeature.proxyOverride decides whether the splash fetches the SSL list (true) or the
 * HTTP list (false).
 */
package acr.browser.lightning

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * Keyed by URL path alone, so host and port are ignored and two addresses sharing a path would
     * get one answer.
     */
    private val bodies = mutableMapOf<String, String>()
    /**
     * Written by the server's handler thread and read by the test thread, hence a thread-safe
     * list.
     */
    private val requests = CopyOnWriteArrayList<String>()
    private lateinit var server: HttpServer

    /** Serves each test's own answers on the native library's port; a path without one fails. */
    @Before
    fun startServer() {
        ShadowWebViewFeature.proxyOverride = false
        // Backlog 0 leaves the queue length to the system default.
        server = HttpServer.create(InetSocketAddress(URI(NativeCaller.updateStatusUrl()).port), 0)
        server.createContext("/") { exchange ->
            requests += exchange.requestURI.path
            val body = bodies[exchange.requestURI.path]?.toByteArray()
            // A path with no body gets 500 with length -1, which HttpServer sends as a response
            // without a body.
            exchange.sendResponseHeaders(if (body == null) 500 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun serve(url: String, body: String) {
        bodies[URI(url).path] = body
    }

    /**
     * At most 400 rounds of 25 ms, about 10 seconds plus idle time; it returns even if the
     * condition never holds, leaving the assertions to fail.
     */
    private fun launch(until: (SplashActivity) -> Boolean = { it.started != null }): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        for (i in 0 until 400) {
            // Idling before the check delivers results that background work posted to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle()
            if (until(splash)) break
            Thread.sleep(25)
        }
        return splash
    }

    /**
     * peek leaves the intent queued, so assertMainActivity can still take it with
     * nextStartedActivity.
     */
    private val SplashActivity.started get() = shadowOf(this).peekNextStartedActivity()

    private fun SplashActivity.assertMainActivity() =
        assertEquals(MainActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)

    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0)

    @Test
    fun startShowsLoadingWithTheProxyOffAndTheSignatureCheckInForce() {
        // commit writes synchronously, so the stored true is in place before the splash starts.
        prefs().edit().putBoolean("proxy", true).commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // No looper pumping here: right after setup the splash already shows the loading text, has
        // overwritten proxy with false, and is finishing.
        assertEquals(splash.getString(R.string.splash_loading), splash.findViewById<TextView>(R.id.textView1).text)
        assertEquals(false, prefs().all["proxy"])
        assertTrue(splash.isFinishing)
    }

    @Test
    fun updateDialogOpensTheUpdateOrExitsWithoutMainActivity() {
        // status_9 "1" makes the splash show an update dialog whose link is yoga_info_9.
        serve(NativeCaller.updateStatusUrl(), """[{"status_9": "1", "yoga_info_9": "http://localhost/update"}]""")
        // Each button gets its own fresh splash launch.
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            val shown = ShadowDialog.getLatestDialog()
            // The previous round's dialog is remembered so launch waits for a new one instead of
            // stopping at once on the old one.
            val splash = launch { ShadowDialog.getLatestDialog() !== shown }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Update Available !", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
            // A dialog that cannot be cancelled leaves the two buttons as the only way out.
            assertFalse(shadowOf(dialog).isCancelable)
            dialog.getButton(button).performClick()
            // Runs the click handler's posted work before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(splash).nextStartedActivity
            if (button == DialogInterface.BUTTON_POSITIVE) {
                assertEquals(Intent.ACTION_VIEW, started.action)
                assertEquals("http://localhost/update", started.dataString)
            } else {
                assertNull(started)
            }
            // Neither choice leads on to MainActivity, and the splash finishes either way.
            assertNull(shadowOf(splash).nextStartedActivity)
            assertTrue(splash.isFinishing)
        }
    }

    @Test
    fun sslListStoresAnEntryWithTheNativeUsernameThenShowsTheAd() {
        // With proxy override supported, the splash fetches the SSL list.
        ShadowWebViewFeature.proxyOverride = true
        serve(NativeCaller.updateStatusUrl(), """[{"status_9": "0"}]""")
        // The entry has no username, and the port arrives as a string; it is stored as the Int 443
        // and the username comes from the native library.
        serve(NativeCaller.proxySsl(), """[{"server": "ssl.proxy", "port": "443", "password": "secret"}]""")
        val splash = launch()
        splash.assertMainActivity()
        val expected = mapOf("proxy" to true, "proxyHost" to "ssl.proxy", "proxyPort" to 443,
            "proxyPassword" to "secret", "proxyUsername" to NativeCaller.proxyUsername())
        // Comparing the whole map also proves no other key was written.
        assertEquals(expected, prefs().all)
        // After opening MainActivity the splash shows its loaded text.
        assertEquals(splash.getString(R.string.splash_loaded), splash.findViewById<TextView>(R.id.textView1).text)
    }

    @Test
    fun httpListStoresAnEntryWithItsOwnUsernameWhateverTheStatusAnswers() {
        serve(NativeCaller.proxyHttp(), """[{"server": "http.proxy", "port": "8080", "password": "pw", "username": "guest"}]""")
        val expected = mapOf("proxy" to true, "proxyHost" to "http.proxy", "proxyPort" to 8080,
            "proxyPassword" to "pw", "proxyUsername" to "guest")
        // null leaves the status path unserved so it answers 500, "[]" is an empty list, and
        // status "0" means no update; all three lead to the same stored proxy.
        for (status in listOf(null, "[]", """[{"status_9": "0"}]""")) {
            status?.let { serve(NativeCaller.updateStatusUrl(), it) }
            launch().assertMainActivity()
            // Each round's splash first writes proxy false, so matching the map again shows that
            // this round stored the entry anew.
            assertEquals(expected, prefs().all)
        }
    }

    @Test
    fun malformedProxyEntryOpensMainActivityWithTheProxyOff() {
        // Port "x" cannot be read as a number; the splash still opens MainActivity but leaves the
        // proxy off.
        serve(NativeCaller.proxyHttp(), """[{"server": "h", "port": "x", "password": "p", "username": "u"}]""")
        launch().assertMainActivity()
        assertEquals(false, prefs().all["proxy"])
    }

    @Test
    fun unreachableProxyListIsTriedFourTimesThenMainActivity() {
        for (ssl in listOf(false, true)) {
            ShadowWebViewFeature.proxyOverride = ssl
            // Cleared so the count covers only this round's launch.
            requests.clear()
            launch().assertMainActivity()
            val list = URI(if (ssl) NativeCaller.proxySsl() else NativeCaller.proxyHttp()).path
            assertEquals(4, requests.count { it == list })
            // Only the SSL path shows a failure toast; the HTTP round must leave none.
            assertEquals(if (ssl) "Proxy Connection Failed!" else null, ShadowToast.getTextOfLatestToast())
        }
    }
}
