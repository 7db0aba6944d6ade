/*
 * Drives PrerequisitesActivity through a denied answer and then a granted answer to the contacts
 * request. The answer lambda clicks the request view and checks that request code 1 asked for both
 * contact permissions. It grants them in the shadow app only for a grant, drains the intent
 * Robolectric queued, then feeds the result back and advances the looper. A denial must relabel
 * contact_request and show a toast without starting anything. A grant must start MainActivity and
 * finish the screen.
 */
package com.jalletra.dirvercontacts

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.WRITE_CONTACTS
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.widget.TextView
import com.jalletra.dirvercontacts.ui.activities.MainActivity
import com.jalletra.dirvercontacts.ui.activities.PrerequisitesActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PrerequisitesTest {
    @Test
    fun deniedOffersSettingsGrantedOpensHome() {
        phone()
        // Permissions start ungranted, so the screen offers its request view.
        signedIn(contactAccess = false)
        val screen = Robolectric.buildActivity(PrerequisitesActivity::class.java).setup().get()
        val asked = arrayOf(READ_CONTACTS, WRITE_CONTACTS)
        val answer = { result: Int ->
            screen.findViewById<TextView>(R.id.request).performClick()
            val request = shadowOf(screen).lastRequestedPermission
            assertEquals(1, request.requestCode)
            assertArrayEquals(asked, request.requestedPermissions)
            if (result == PERMISSION_GRANTED) shadowOf(app).grantPermissions(*asked)
            nextStarted(screen) // Robolectric starts its permission dialog
            screen.onRequestPermissionsResult(1, asked, intArrayOf(result, result))
            idle(100)
        }
        answer(PERMISSION_DENIED)
        assertEquals("Go To Settings", screen.findViewById<TextView>(R.id.contact_request).text.toString())
        assertEquals("Permission denied To Access Your Contacts.", ShadowToast.getTextOfLatestToast())
        // The denial started nothing, so the queue is empty after the dialog intent was drained.
        assertNull(nextStarted(screen))

        // The grant is answered on the same screen instance, after it has already handled a
        // denial.
        answer(PERMISSION_GRANTED)
        assertEquals(MainActivity::class.java.name, nextStarted(screen)?.component?.className)
        assertTrue(screen.isFinishing)
    }
}
