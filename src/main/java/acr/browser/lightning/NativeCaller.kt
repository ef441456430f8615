/*
 * Loads the native library when the object is first touched, then exposes its four string getters.
 */
package acr.browser.lightning

/**
 * The server addresses and the proxy username live in the native library, which this loads
 * before SplashActivity first asks for them.
 */
object NativeCaller {
    init {
        // Runs once, on first access to NativeCaller, so every external call below finds the
        // library loaded.
        System.loadLibrary("native")
    }

    external fun updateStatusUrl(): String
    external fun proxySsl(): String
    external fun proxyHttp(): String
    external fun proxyUsername(): String
}
