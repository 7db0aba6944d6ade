/*
 * Hosts the login navigation graph and lets its screens switch the status bar between two styles:
 * white with dark icons, or purple with light icons. onCreate must run before either back handling
 * or navigation can work, because it looks up the nav controller from the layout it has just set.
 * Back presses first try to step up the navigation stack and only leave the activity when nothing
 * is left to pop.
 */
package com.jalletra.dirvercontacts.ui.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.ui.BaseActivity

class LoginActivity : BaseActivity() {
    private var navController: NavController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        navController = findNavController(R.id.nav_host_fragment)
    }

    fun updateStatusBarColorWhite() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Assigning this one flag replaces every other system UI flag that was set. The dark
            // variant below removes only this bit.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(this, android.R.color.white)
        }
    }

    fun updateStatusBarColorDark() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            window.statusBarColor = ContextCompat.getColor(this, R.color.purple)
            var flags = window.decorView.systemUiVisibility // get current flag
            // Masking with the inverted flag clears the light-status-bar bit and leaves all other
            // bits as they were, so icons turn light on the purple bar.
            flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() // use bitwise to remove the flag
            window.decorView.systemUiVisibility = flags

        }
    }

    override fun onBackPressed() {
        // navigateUp returns false when there is no back stack entry to pop, and only then does
        // the default back behaviour run.
        if (navController == null || !navController!!.navigateUp()) super.onBackPressed()
    }
}
