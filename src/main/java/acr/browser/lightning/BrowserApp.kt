/*
 * Application subclass that, on creation, publishes itself and a Dagger component built from
 * itself through static fields.
 */
package acr.browser.lightning

import android.app.Application

class BrowserApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Both fields are set only here, so reading them before onCreate runs throws
        // UninitializedPropertyAccessException.
        instance = this
        appComponent = DaggerAppComponent.factory().create(this)
    }

    companion object {
        lateinit var instance: BrowserApp
        lateinit var appComponent: AppComponent
    }
}
