package com.jalletra.dirvercontacts

import android.content.Intent
import android.os.Looper
import com.jalletra.dirvercontacts.ui.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun launch() {
        val c = Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        println("NEXT: " + shadowOf(c.get()).nextStartedActivity)
    }
}
