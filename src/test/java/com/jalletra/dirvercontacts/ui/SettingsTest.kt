/*
 * Drives the settings sheet opened by home's settings_btn. settingsSheet saves the running state
 * or leaves it unset, builds MainActivity and drains queued activity and service starts. Later
 * checks therefore see only what the sheet does, after which it runs a block on the sheet view and
 * checks the sheet has closed. The intro entry opens WalkThroughActivity with from=home. The
 * service checkbox confirms through DialogActivity when on, and starts ForegroundService and saves
 * true when off.
 */
package com.jalletra.dirvercontacts.ui

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import com.jalletra.dirvercontacts.DialogActivity
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.app
import com.jalletra.dirvercontacts.data.SERVICES_STATE_RUNING
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.idle
import com.jalletra.dirvercontacts.nextStarted
import com.jalletra.dirvercontacts.phone
import com.jalletra.dirvercontacts.services.ForegroundService
import com.jalletra.dirvercontacts.signedIn
import com.jalletra.dirvercontacts.ui.activities.MainActivity
import com.jalletra.dirvercontacts.ui.activities.WalkThroughActivity
import com.jalletra.dirvercontacts.ui.fragments.SettingsBottomDialogFragment
import com.jalletra.dirvercontacts.ui.fragments.home.HomeFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /** Opens home, empties the started-intent queues, opens the settings sheet, runs [run] on its view, checks it closed. */
    private fun settingsSheet(saved: Boolean?, run: (MainActivity, View) -> Unit) {
        // Null leaves SERVICES_STATE_RUNING unset, and the checkbox test shows an unset value
        // displays as on.
        if (saved != null) app.saveToSharedPreference(SERVICES_STATE_RUNING, saved)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        idle(100)
        // Each call pops one queued intent, so the empty loop ends only when both queues are
        // empty.
        while (nextStarted(main) != null || shadowOf(app).nextStartedService != null) Unit
        main.findViewById<View>(R.id.settings_btn).performClick()
        idle(100)
        // The primary navigation fragment is the nav host, whose single child must be
        // HomeFragment; the sheet lives in home's child manager.
        val home = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single() as HomeFragment
        val sheet = home.childFragmentManager.fragments.filterIsInstance<SettingsBottomDialogFragment>().single()
        assertTrue(sheet.dialog!!.isShowing)
        run(main, sheet.requireView())
        idle(100)
        assertTrue(home.childFragmentManager.fragments.none { it is SettingsBottomDialogFragment })
        controller.pause().stop().destroy()
    }

    @Test
    fun appIntroOpensWalkthrough() {
        phone(); signedIn()
        settingsSheet(false) { main, sheet ->
            sheet.findViewById<View>(R.id.app_intro).performClick()
            val intro = nextStarted(main)!!
            assertEquals(WalkThroughActivity::class.java.name, intro.component!!.className)
            assertEquals("home", intro.getStringExtra("from"))
        }
    }

    @Test
    fun serviceToggleConfirmsWhenOnAndStartsWhenOff() {
        phone(); signedIn()
        // Unset and true both show the box checked, and unchecking asks for confirmation instead
        // of stopping anything.
        for (saved in listOf(null, true)) settingsSheet(saved) { main, sheet ->
            val box = sheet.findViewById<CheckBox>(R.id.checkbox)
            assertTrue(box.isChecked)
            box.performClick()
            val confirm = nextStarted(main)!!
            assertEquals(DialogActivity::class.java.name, confirm.component!!.className)
            // The confirmation intent must carry FLAG_ACTIVITY_NEW_TASK.
            assertTrue(confirm.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
            assertNull(shadowOf(app).nextStartedService)
        }
        // With the service saved as off, checking the box starts the service directly and saves
        // true, with no dialog.
        settingsSheet(false) { main, sheet ->
            val box = sheet.findViewById<CheckBox>(R.id.checkbox)
            assertFalse(box.isChecked)
            box.performClick()
            assertEquals(ForegroundService::class.java.name, shadowOf(app).nextStartedService!!.component!!.className)
            assertTrue(app.getSavedFromSharedPreference(SERVICES_STATE_RUNING, false))
            assertNull(nextStarted(main))
        }
    }
}
