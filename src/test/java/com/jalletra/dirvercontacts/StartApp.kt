package com.jalletra.dirvercontacts

import android.app.Activity
import com.jalletra.dirvercontacts.extention.FirebaseExt
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): launches the manifest's launcher intent under Robolectric, with the
 * contacts store registered and the service's documents written, and prints the screen the app opens.
 * Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        phone()
        adminSet(FirebaseExt.VERSIONS, FirebaseExt.ANDROID_VERSION, mapOf("version" to "1.1.8", "notify" to 0, "link" to app.packageName))
        adminSet(FirebaseExt.PRIVACY, FirebaseExt.PRIVACY_DOCUMENT, mapOf("policy" to "Privacy policy", "policyUrl" to "https://example.com/policy", "termsUrl" to "https://example.com/terms"))
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        idle(2000)
        println("Started ${launcher.simpleName}; the app opened: ${nextStarted(splash)?.component?.shortClassName}")
    }
}
