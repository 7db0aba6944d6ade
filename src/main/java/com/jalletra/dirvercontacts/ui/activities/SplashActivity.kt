/*
 * Shows the splash screen and checks a remotely stored version record, then, after a one-second
 * delay, routes to the first screen the user's saved state calls for. checkVersion reads the
 * record through FirebaseExt. On a failed read, a matching version string, a skip setting or a
 * missing record, it calls startApp directly; otherwise it shows an update dialog whose buttons
 * and dismissal decide whether startApp follows. startApp chooses walkthrough, login,
 * prerequisites or main, checked in that order, and hands the intent to a main-thread handler that
 * onPause clears.
 */
package com.jalletra.dirvercontacts.ui.activities

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.data.USER_FIRST_TIME
import com.jalletra.dirvercontacts.data.USER_PHONE_KEY
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference
import com.jalletra.dirvercontacts.extention.FirebaseExt
import com.jalletra.dirvercontacts.ui.BaseActivity

class SplashActivity : BaseActivity() {
    /**
     * Delay in milliseconds before the chosen screen starts: 1000 ms, or one second.
     */
    private val SPLASH_DISPLAY_LENGTH : Long = 1000
    /**
     * Not Now and Update set these flags so that the dismiss listener, which fires after a button
     * closes the dialog, does not call startApp a second time. The listener resets both.
     */
    var notnow = false
    var willupdate = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept so onResume can tell whether a dialog is still on screen.
     */
    private var versionDialog: AlertDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView: View = window.decorView
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        }
        setContentView(R.layout.activity_splash)
        changeStatusBarColor()
    }

    private fun checkVersion() {
        FirebaseExt.getCurrentVersion().addOnCompleteListener {
            // A failed read does not block the user; the app starts as if no update existed.
            if (!it.isSuccessful) {
                startApp()
            }else {
                // Converts the document to FirebaseExt.Version. A null result or a missing
                // document falls through to the run block below.
                val version = it.result?.toObject(FirebaseExt.Version::class.java)
                version?.let {
                    // Only an exact match with this literal string counts as current. Any other
                    // value goes on to the notify setting.
                    if (it.version == "1.1.8"){
                        startApp()
                        return@addOnCompleteListener
                    } else {
                        // notify is compared with enum ordinals, so the stored number must follow
                        // the NotifyNumbers declaration order.
                        if (it.notify == FirebaseExt.NotifyNumbers.SKIP.ordinal) {
                            startApp()
                            return@addOnCompleteListener
                        }

                        // Back presses and outside taps can close the dialog unless notify is
                        // MANDATORY.
                        val dialogBuilder = AlertDialog.Builder(this@SplashActivity)
                            .setCancelable(it.notify != FirebaseExt.NotifyNumbers.MANDATORY.ordinal)
                            .setTitle("New Version")
                            .setMessage("New version Is Available On Play Store")
                            .setPositiveButton("Update") { di: DialogInterface, i: Int ->
                                willupdate = true
                                // willupdate is set first, so the dismiss that follows this button
                                // does not start the app while the store opens.
                                openLink(it.link)

                            }
                        // Only OPTIONAL gets a Not Now button; other non-skip values show Update
                        // alone.
                        if (it.notify == FirebaseExt.NotifyNumbers.OPTIONAL.ordinal) {
                            dialogBuilder.setNegativeButton("Not Now") { di, i ->
                                notnow = true
                                startApp()
                            }
                        }

                        dialogBuilder.create().apply {
                            versionDialog = this
                            this.show()
                            // A dismiss with no button pressed, such as back or an outside tap,
                            // starts the app for non-mandatory dialogs. After a button press, the
                            // flags are cleared instead.
                            this.setOnDismissListener { di ->
                                if (it.notify != FirebaseExt.NotifyNumbers.MANDATORY.ordinal && !willupdate && !notnow)
                                    startApp()
                                else {
                                    willupdate = false
                                    notnow = false
                                }

                            }
                        }
                    }
                }?: run{
                    // No version record was found, so the app starts normally.
                    startApp()
                }

            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the store repeats the check and can show the
        // dialog again; a dialog still showing is not stacked with a second one.
        if (versionDialog?.isShowing != true) checkVersion()
    }

    override fun onPause() {
        super.onPause()
        // A pending start is dropped when the user leaves; onResume checks again and posts anew.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Tries the store app's market URI first and falls back to the web page if no activity handles
     * it. A null link is inserted as the text null by the string template.
     */
    fun openLink(link: String?) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$link")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$link")
                )
            )
        }
    }
    fun startApp() {
        var intent : Intent? = null
        val phone = getSavedFromSharedPreference(USER_PHONE_KEY, "")
        // The first-run flag defaults to true, so a missing value sends the user to the
        // walkthrough before any phone or permission check.
        if (getSavedFromSharedPreference(USER_FIRST_TIME, true)) {
            intent = Intent(this, WalkThroughActivity::class.java)
        } else {
            // An empty saved phone means login. A phone without both contact permissions means the
            // prerequisites screen.
            if (phone.isEmpty())
                intent = Intent(this, LoginActivity::class.java)
            else {
                if (!haveContactsPermission())
                    intent = Intent(this, PrerequisitesActivity::class.java)
                else {
                    intent = Intent(this, MainActivity::class.java)
                    // Same flags as PrerequisitesActivity's startHome: an existing MainActivity is
                    // reused and the activities above it are cleared.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
            }
        }
        intent?.let {
            startActivityAfterSplashTime(it)
        }
    }

    private fun haveContactsPermission(): Boolean {
        // True only when both contact permissions are granted, matching the check
        // PrerequisitesActivity uses before leaving.
        return (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED)
    }
    private fun startActivityAfterSplashTime(intent: Intent){
        // Each call posts its own delayed start and finish on the main thread,
        // SPLASH_DISPLAY_LENGTH ms later; onPause removes it.
        handler.postDelayed({
            startActivity(intent)
            // finish removes the splash from the back stack, so back from the next screen does not
            // return here.
            finish()
            overridePendingTransition(0, 0)
        }, SPLASH_DISPLAY_LENGTH)
    }
    private fun changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT

        }
    }
}
