/*
 * Empty activity that SplashActivity opens when its start-up work succeeds.
 */
package acr.browser.lightning

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()
