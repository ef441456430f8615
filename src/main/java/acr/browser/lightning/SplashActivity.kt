/*
 * Runs the startup sequence before MainActivity. It checks the app signature, then asks a status
 * endpoint whether an update is needed; if not, it fetches a proxy list and saves one randomly
 * chosen entry into UserPreferences before loading an interstitial ad. Whether loadSsl or loadHttp
 * is used depends on WebView support for PROXY_OVERRIDE, and both share the retry counter. The
 * flow ends either in toMainActivity or in finishing from the update dialog. requestQueue is
 * created in onCreate and stopped in onDestroy.
 */
package acr.browser.lightning

import acr.browser.lightning.preference.UserPreferences
import acr.browser.lightning.utils.Listener
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.webkit.WebViewFeature
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import org.json.JSONObject
import java.util.Random
import javax.inject.Inject

class SplashActivity : AppCompatActivity() {
    @Inject
    protected lateinit var userPreferences: UserPreferences
    private var mDelayHandler: Handler? = null
    private val SPLASH_DELAY: Long = 300

    internal var mInterstitialAd: InterstitialAd? = null
    /**
     * Counts proxy-list retries and is never reset. It is checked as retry <= 2 before
     * incrementing, so the values 0, 1 and 2 each allow one more request, which gives four
     * attempts in total before giving up.
     */
    var retry = 0

    private lateinit var textView: TextView
    private lateinit var requestQueue: RequestQueue
    /**
     * Skips navigation when the activity is already finishing, so a late run does not open
     * MainActivity a second time.
     */
    internal val mRunnable: Runnable = Runnable {
        if (!isFinishing) {
            toMainActivity()
        }
    }

    /**
     * Finishing the splash after starting MainActivity keeps it out of the back stack, so Back
     * from MainActivity does not return here.
     */
    internal fun toMainActivity() {
        val intent = Intent(applicationContext, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Close the app when the package signature does not match the expected one
        val signature = Listener.YgA0011abZ(applicationContext.packageName,"MD5")
        val sig = signature.compareTo("C3EBF3DC3E166417700DC87D92EFAC8B")
        if (sig != 0){
            finishAffinity()
        }
        BrowserApp.appComponent.inject(this)
        setContentView(R.layout.activity_splash)
        textView = findViewById(R.id.textView1)
        textView.text = getString(R.string.splash_loading)
        // Disabling the proxy first means a proxy saved on an earlier launch stays off unless a
        // new entry is fully stored below.
        userPreferences.setProxyStatus(false)

        mDelayHandler = Handler()

        requestQueue = Volley.newRequestQueue(applicationContext)
        // Only the first element of the status array is read. If status_9 equals "1", the update
        // dialog is shown with yoga_info_9 as its link; any other value moves on to proxy loading.
        val jsonArrayRequest = JsonArrayRequest(Request.Method.GET, NativeCaller.updateStatusUrl(), null,
            Response.Listener {
                try {
                    val jsonObject: JSONObject = it.getJSONObject(0)
                    val status = jsonObject.getString("status_9")
                    if (status == "1") {
                        val server = jsonObject.getString("yoga_info_9")
                        showUpdateDialog(server)
                    }
                    else {
                        if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
                            loadSsl()
                        } else {
                            loadHttp()
                        }
                    }
                }catch (e:Exception){
                    // A missing field or an empty array lands here and falls back to proxy
                    // loading, the same as a non-update status, so a malformed status response
                    // does not stop startup.
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
                        loadSsl()
                    } else {
                        loadHttp()
                    }
                    Log.d("Examplesoft", "Error ngab $e")
                }
            },
            Response.ErrorListener {
                Log.i("SERVER_",it.toString())
                // A network or HTTP error on the status request also falls through to proxy
                // loading.
                if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
                    loadSsl()
                } else {
                    loadHttp()
                }
            }
        )
        requestQueue.add(jsonArrayRequest)
    }

    private fun loadSsl(){
        val jsonArrayRequest = JsonArrayRequest(Request.Method.GET, NativeCaller.proxySsl(), null,
            Response.Listener {
                try {
                    // Picks one entry at random. An empty array makes nextInt(0) throw, and the
                    // catch then opens MainActivity with the proxy still disabled.
                    val jsonObject: JSONObject =
                        it.getJSONObject(Random().nextInt(it.length()))
                    val server = jsonObject.getString("server")
                    userPreferences.setProxyHost(server)
                    val port = jsonObject.getString("port")
                    userPreferences.setProxyPort(port.toInt())
                    val password = jsonObject.getString("password")
                    userPreferences.setProxyPassword(password)
                    // Unlike loadHttp, the username comes from NativeCaller and not from the JSON
                    // entry.
                    val user = NativeCaller.proxyUsername()
                    userPreferences.setProxyUsername(user)
                    // Set last, so the proxy is enabled only after host, port and password have
                    // all been stored. A non-numeric port throws at toInt before this line and
                    // skips the enabling.
                    userPreferences.setProxyStatus(true)

                    loadInterstitialAdmob()
                } catch (e: Exception) {
                    toMainActivity()
                    Log.d("Examplesoft", "Error ngab $e")
                }
            },
            Response.ErrorListener {
                Log.i("SERVER_", "$it")
                // Trace: the first failure sees retry 0 and retries with retry 1, and so on, until
                // the fourth failure sees retry 3 and takes the else branch.
                if (retry <= 2){
                    retry += 1
                    loadSsl()
                    Log.d("RETRY_", "loadProxy: $retry")
                }
                else{
                    // Only the SSL path shows a toast; when loadHttp runs out of retries it goes
                    // to MainActivity silently.
                    Toast.makeText(
                            this@SplashActivity,
                            "Proxy Connection Failed!",
                            Toast.LENGTH_LONG
                    ).show()
                    toMainActivity()
                }
            }
        )

        requestQueue.add(jsonArrayRequest)
    }

    private fun loadHttp(){
        val jsonArrayRequest = JsonArrayRequest(
                Request.Method.GET,
                NativeCaller.proxyHttp(), null,
                {
                    try {
                        // Same random pick as loadSsl, with the same empty-array behaviour.
                        val jsonObject:JSONObject = it.getJSONObject(Random().nextInt(it.length()))
                        val server = jsonObject.getString("server")
                        userPreferences.setProxyHost(server)
                        val port = jsonObject.getString("port")
                        userPreferences.setProxyPort(port.toInt())
                        val password = jsonObject.getString("password")
                        userPreferences.setProxyPassword(password)
                        // Here the username is read from the JSON entry, so entries without a
                        // username field end in the catch.
                        val user = jsonObject.getString("username")
                        userPreferences.setProxyUsername(user)
                        userPreferences.setProxyStatus(true)

                        loadInterstitialAdmob()

                    }catch (e:Exception){
                        toMainActivity()
                        Log.d("Examplesoft", "Error ngab $e")
                    }
                },
                Response.ErrorListener {
                    Log.i("SERVER_",it.toString())
                    // Uses the same retry counter and the same limit of four total attempts as
                    // loadSsl.
                    if (retry <= 2){
                        retry += 1
                        loadHttp()
                        Log.d("RETRY_", "loadProxy: $retry")
                    }
                    else{
                        toMainActivity()
                    }
                }
        )
        requestQueue.add(jsonArrayRequest)
    }


    /**
     * The dialog is not cancelable, so the user must choose a button. Both buttons finish the
     * splash without reaching MainActivity, and Update first opens the server string as a URI with
     * ACTION_VIEW.
     */
    private fun showUpdateDialog(server:String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Update Available !")
                .setMessage(
                        "Pembaruan aplikasi telah tersedia.\n" +
                                "Update sekarang"
                )
                .setCancelable(false)
                .setPositiveButton("Update") { dialogInterface: DialogInterface?, i: Int ->
                    startActivity(
                            Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(server)
                            )
                    )
                    finish()
                }
                .setNegativeButton("Exit") { dialogInterface: DialogInterface?, i: Int ->
                    finish()
                }
                .show()
    }

    /**
     * Native method whose return value is passed to InterstitialAd.load as the ad unit id.
     */
    external fun admobInterstitial(): String

    private fun loadInterstitialAdmob(){
        val adRequest = AdRequest.Builder().build()
        // Reached only after a proxy has been saved. From here, navigation depends on the ad
        // callbacks.
        InterstitialAd.load(this,admobInterstitial(), adRequest, object : InterstitialAdLoadCallback(){
            // A failed ad load goes straight to MainActivity, so the absence of an ad never blocks
            // startup.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                toMainActivity()
                Log.d("TAG", "The interstitial ad was failed to load.")
                mInterstitialAd = null
            }


            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd= interstitialAd
                // The label changes only once an ad has actually loaded, just before it is shown.
                textView.text = getString(R.string.splash_loaded)
                if (mInterstitialAd!= null){
                    // The callback is attached before show so that dismissing the ad, or failing
                    // to show it, is what starts MainActivity.
                    mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            toMainActivity()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            toMainActivity()
                        }
                    }
                    mInterstitialAd?.show(this@SplashActivity)
                }
            }
        })
    }
    override fun onDestroy() {
        // Removes any pending mRunnable and stops the queue's dispatchers, so no further queued
        // status or proxy requests are processed after destruction.
        mDelayHandler?.removeCallbacks(mRunnable)
        requestQueue.stop()
        super.onDestroy()
    }
}
