/*
 * Writes the browser's proxy switch, host, port, password and username into the "settings"
 * SharedPreferences file, one key per setter.
 */
package acr.browser.lightning.preference

import android.app.Application
import javax.inject.Inject

/**
 * The proxy settings, in the app's SharedPreferences where the browser reads its proxy.
 */
class UserPreferences @Inject constructor(application: Application) {
    /**
     * Mode 0 is MODE_PRIVATE; the tests read this same "settings" file to check the keys written
     * below.
     */
    private val preferences = application.getSharedPreferences("settings", 0)

    /**
     * Each setter opens its own editor and applies asynchronously, so five calls make five
     * separate writes with no shared transaction.
     */
    fun setProxyStatus(status: Boolean) = preferences.edit().putBoolean("proxy", status).apply()
    fun setProxyHost(host: String) = preferences.edit().putString("proxyHost", host).apply()
    fun setProxyPort(port: Int) = preferences.edit().putInt("proxyPort", port).apply()
    fun setProxyPassword(password: String) = preferences.edit().putString("proxyPassword", password).apply()
    fun setProxyUsername(username: String) = preferences.edit().putString("proxyUsername", username).apply()
}
