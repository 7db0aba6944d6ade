/*
 * Launches the app's entry activity under Robolectric and checks where it routes. It goes to the
 * walk-through on first run, to prerequisites when contact access is missing, and to MainActivity
 * otherwise. It also checks the version gate read from the versions document. There, notify 1
 * shows a dialog that can be dismissed to continue, while notify 2 blocks with no visible negative
 * button.
 */
package com.jalletra.dirvercontacts

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import com.jalletra.dirvercontacts.extention.FirebaseExt
import com.jalletra.dirvercontacts.ui.activities.MainActivity
import com.jalletra.dirvercontacts.ui.activities.PrerequisitesActivity
import com.jalletra.dirvercontacts.ui.activities.WalkThroughActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private fun launch(version: String = "1.1.8", notify: Int = 0): Activity {
        // Each launch first publishes the version record the entry screen reads; the default of
        // 1.1.8 with notify 0 lets routing go ahead with no dialog.
        adminSet(FirebaseExt.VERSIONS, FirebaseExt.ANDROID_VERSION, mapOf("version" to version, "notify" to notify, "link" to app.packageName))
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(launcher, intent).setup().get().also { settle() }
    }

    /**
     * Advances idle time by 100 ms and then 1100 ms, so work posted with a delay has run before
     * anything is checked.
     */
    private fun settle() { idle(100); idle(1100) }

    private fun started(activity: Activity) = nextStarted(activity)?.component?.className

    private fun button(dialog: Dialog, which: Int) = (dialog as androidx.appcompat.app.AlertDialog).getButton(which)

    @Test
    fun routesByFirstTimeNumberAndPermission() {
        phone()
        assertEquals(WalkThroughActivity::class.java.name, started(launch()))
        signedIn(contactAccess = false)
        assertEquals(PrerequisitesActivity::class.java.name, started(launch()))
        signedIn()
        val splash = launch()
        assertEquals(MainActivity::class.java.name, started(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun optionalUpdateContinuesMandatoryBlocks() {
        phone()
        signedIn()
        val optional = launch("1.2.0", 1)
        // With a newer version and notify 1, the entry screen waits on the dialog and starts
        // nothing.
        assertNull(started(optional))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val notNow = button(dialog, DialogInterface.BUTTON_NEGATIVE)
        assertEquals("Not Now", notNow.text.toString())
        notNow.performClick()
        settle()
        assertEquals(MainActivity::class.java.name, started(optional))
        assertNull(started(optional))

        val mandatory = launch("1.2.0", 2)
        val blocking = ShadowDialog.getLatestDialog()
        assertNotSame(dialog, blocking)
        assertTrue(blocking.isShowing)
        assertEquals("Update", button(blocking, DialogInterface.BUTTON_POSITIVE).text.toString())
        assertNotEquals(View.VISIBLE, button(blocking, DialogInterface.BUTTON_NEGATIVE).visibility)
        // Cancelling the blocking dialog neither routes on nor finishes the entry screen.
        blocking.cancel()
        settle()
        assertNull(started(mandatory))
        assertFalse(mandatory.isFinishing)
    }
}
