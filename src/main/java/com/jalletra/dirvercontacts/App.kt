/*
 * Application setup run at process start: stores itself for global lookup, initializes the ads
 * SDK, reports a run to Firebase only when a phone number is saved, and raises a launch counter in
 * preferences.
 */
package com.jalletra.dirvercontacts

import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds
import com.jalletra.dirvercontacts.data.LOGIN_COUNT
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.extention.FirebaseExt

class App : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        MobileAds.initialize(this) { }
        if (userPhoneNumber.isNotEmpty())
            FirebaseExt.updateAppRunCount(userPhoneNumber)
        val value = getSavedFromSharedPreference(LOGIN_COUNT, 0)
        // The counter stops at 5: a stored 4 becomes 5, and later launches leave it at 5.
        if (value <= 4)
            saveToSharedPreference(LOGIN_COUNT, value + 1)
    }

    companion object {
        @Volatile private var INSTANCE: App? = null

        val instance: App
            get() {
                return INSTANCE ?: synchronized(this) {
                    App()
                }
            }
    }
}
