/*
 * Robolectric shadow that replaces WebViewFeature.isFeatureSupported, so each test chooses whether
 * the proxy-override feature reports support.
 */
package acr.browser.lightning

import androidx.webkit.WebViewFeature
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stands in for the WebView APK that Robolectric lacks: WebViewFeature answers PROXY_OVERRIDE as a
 * test sets proxyOverride, and no other feature.
 */
@Implements(WebViewFeature::class)
class ShadowWebViewFeature {
    companion object {
        /**
         * Static state that outlives a single test; SplashActivityTest resets it to false before
         * each.
         */
        @JvmStatic
        var proxyOverride = false

        @JvmStatic
        @Implementation
        fun isFeatureSupported(feature: String) = proxyOverride && feature == WebViewFeature.PROXY_OVERRIDE
    }
}
