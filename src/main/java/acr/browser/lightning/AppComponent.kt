/*
 * Dagger graph built from the Application handed to its factory; its one injection target is
 * SplashActivity.
 */
package acr.browser.lightning

import android.app.Application
import dagger.BindsInstance
import dagger.Component

@Component
interface AppComponent {
    fun inject(activity: SplashActivity)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }
}
