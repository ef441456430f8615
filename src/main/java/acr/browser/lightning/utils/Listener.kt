/*
 * Hashes the signing certificates of an installed package, read through the application's
 * PackageManager.
 */
package acr.browser.lightning.utils

import acr.browser.lightning.BrowserApp
import android.content.pm.PackageManager
import java.security.MessageDigest

object Listener {
    /**
     * The digest, in the given MessageDigest algorithm, of the package's signing certificates as
     * upper-case hex. A package without signatures gives the digest of nothing.
     */
    fun YgA0011abZ(packageName: String, algorithm: String): String {
        // An unknown algorithm name throws NoSuchAlgorithmException, and a package that is not
        // installed makes getPackageInfo throw NameNotFoundException.
        val digest = MessageDigest.getInstance(algorithm)
        BrowserApp.instance.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            .signatures?.forEach { digest.update(it.toByteArray()) }
        // Each byte becomes two hex digits, so a 32-byte digest gives a 64-character string.
        return digest.digest().joinToString("") { "%02X".format(it) }
    }
}
