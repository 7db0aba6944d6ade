/*
 * Gates entry to the main screen on contact access: it shows a tick or cross for each setup step,
 * asks for read and write contacts permission, and moves on to MainActivity once both are granted.
 * checkSteps redraws the step icons from the saved phone value and, after the first button press,
 * from the current permission state. It runs on create, on every resume and after each permission
 * result. Any path that sees a grant goes through showAdAndNavigateToHome, which shows an
 * interstitial if one has loaded and otherwise starts MainActivity at once. After a denial, the
 * contact button opens the app's system settings page instead.
 */
package com.jalletra.dirvercontacts.ui.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.button.MaterialButton
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.data.USER_PHONE_KEY
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference
import com.jalletra.dirvercontacts.extention.animateView
import com.jalletra.dirvercontacts.ui.BaseActivity

class PrerequisitesActivity : BaseActivity() {
    private var adLoaded: Boolean = false
    /**
     * Set by either button. Until then checkSteps leaves the contacts icon as the layout has it,
     * so no permission state is shown before the user has asked.
     */
    var firstRequested = false
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Becomes true after the first denied request. From then on the contact button opens system
     * settings instead of asking again.
     */
    var settingsShowen = false
    /**
     * Set only by the request button. onRequestPermissionsResult needs it before it calls
     * showAdAndNavigateToHome itself.
     */
    var checkAndStart = false
    private var homeRequested = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 21+ the layout draws behind the status bar while keeping stable insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView: View = window.decorView
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        setContentView(R.layout.activity_prerequisites)
        changeStatusBarColor()
        animateViews()
        // The contacts icon is not touched here, because firstRequested is still false.
        checkSteps()
        findViewById<MaterialButton>(R.id.contact_request)?.setOnClickListener {
            firstRequested = true
            if (!settingsShowen) showContactPermission() else openSettings()

        }

        findViewById<MaterialButton>(R.id.request)?.setOnClickListener {
            firstRequested = true

            if (haveContactsPermission())
                showAdAndNavigateToHome()
            else {
                checkAndStart = true
                showContactPermission()
            }

        }

        // The ad loads in the background. A grant seen before loading finishes skips the ad.
        initAd()
        // Runs after changeStatusBarColor, so this white bar replaces the transparent one set
        // earlier in onCreate.
        updateStatusBarColorWhite()

    }

    fun updateStatusBarColorWhite() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView: View = window.decorView
            // This assigns instead of OR-ing, so the layout-stable and fullscreen flags set in
            // onCreate are cleared and only dark status bar icons stay requested.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(this, android.R.color.white)
        }
    }

    fun updateStatusBarColorDark() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.purple)
            val decorView: View = window.decorView
            // Clears only the light-bar bit and keeps the other flags. For example, LAYOUT_STABLE
            // or LIGHT_STATUS_BAR becomes LAYOUT_STABLE alone, giving light icons on the purple
            // bar.
            decorView.systemUiVisibility =
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    private fun initAd() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                adLoaded = true
            }

            // When the ad was shown, showAdAndNavigateToHome does not start home itself; this
            // callback does it when the ad closes.
            override fun onAdClosed() {
                super.onAdClosed()
                startHome()
            }
        }
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    private fun showAdAndNavigateToHome() {
        // A grant is seen by checkSteps, the request result and the next resume: go on only once.
        if (homeRequested) return
        homeRequested = true
        // isLoaded is read at call time. While the ad is still loading, or after a failed load,
        // navigation happens directly.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else
            startHome()
    }

    override fun onResume() {
        super.onResume()
        checkSteps()
    }

    private fun animateViews() {
        findViewById<ConstraintLayout>(R.id.constraintLayout3).animateView(100)
        findViewById<ConstraintLayout>(R.id.constraintLayout4).animateView(200)
        findViewById<ConstraintLayout>(R.id.constraintLayout5).animateView(300)
    }

    private fun startHome() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes
        // activities above it. finish() then drops this screen, so back does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
        // Zero resources turn off the transition animation for this switch.
        overridePendingTransition(0, 0)
    }

    private fun showContactPermission() {
        // onRequestPermissionsResult matches request code 1. Both permissions are asked together
        // because haveContactsPermission needs both.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
            1
        )
    }

    private fun checkSteps() {
        // An empty saved phone counts as not registered. Both phone steps use this one value, so
        // they always show the same icon.
        val phone = getSavedFromSharedPreference(USER_PHONE_KEY, "")
        findViewById<ImageView>(R.id.mobile_register)?.let {
            it.visibility = View.VISIBLE
            it.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    if (phone.isNotEmpty()) R.drawable.checked else R.drawable.cancel
                )
            )
        }
        findViewById<ImageView>(R.id.mobile_verify)?.let {
            it.visibility = View.VISIBLE
            it.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    if (phone.isNotEmpty()) R.drawable.checked else R.drawable.cancel
                )
            )
        }

        findViewById<ImageView>(R.id.contacts_permission)?.let {
            // Before any button press this branch is skipped, so a resume alone never navigates.
            if (firstRequested) {
                it.visibility = View.VISIBLE
                if (haveContactsPermission()) {
                    showAdAndNavigateToHome()
                } else {
                    // After a denial, the main button is relabelled and the separate contact
                    // button is revealed.
                    findViewById<MaterialButton>(R.id.request)?.text = "Request Permissions"
                    findViewById<MaterialButton>(R.id.contact_request)?.visibility = View.VISIBLE

                }

                // Permission is checked again here, so the icon is right even when a grant has
                // already started navigation above.
                it.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        if (haveContactsPermission()) R.drawable.checked else R.drawable.cancel
                    )
                )
            }
        }
    }

    private fun haveContactsPermission(): Boolean {
        // True only when READ_CONTACTS and WRITE_CONTACTS are both granted; either one alone gives
        // false.
        return (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED)
    }

    private fun changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Draws a transparent bar with system bar backgrounds enabled.
            // updateStatusBarColorWhite later in onCreate overrides the colour.
            window.statusBarColor = Color.TRANSPARENT

        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // checkSteps runs first and may already navigate on a grant.
        if (requestCode == 1) {
            checkSteps()
            // A denial of either permission switches the contact button to settings and shows a
            // toast.
            if (!haveContactsPermission()) {
                showSettingsButton()
                Toast.makeText(
                    this,
                    "Permission denied To Access Your Contacts.",
                    Toast.LENGTH_LONG
                ).show()
            } else if (checkAndStart && haveContactsPermission()) {
                showAdAndNavigateToHome()
            }
        }
    }

    private fun showSettingsButton() {
        findViewById<MaterialButton>(R.id.contact_request)?.text = "Go To Settings"
        // Read by the contact button's click handler to choose between asking again and
        // openSettings.
        settingsShowen = true

    }

    private fun openSettings() {
        val intent = Intent().apply {
            // Opens this app's details page in system settings, where permissions can be granted
            // by hand. Returning triggers onResume and checkSteps.
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }
}
