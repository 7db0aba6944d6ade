/*
 * Runs ForegroundService against the contacts store and USER's following document. While a saved
 * contact's entry is true, its structured name gets a suffix and the service's driving list holds
 * it. When the entry is false, both are cleared. The close broadcast opens DialogActivity, whose
 * OK stops the service and saves SERVICES_STATE_RUNING as false. After destroy, the receiver is
 * gone and following changes no longer reach the store.
 */
package com.jalletra.dirvercontacts.services

import android.app.PendingIntent
import android.content.Intent
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.widget.TextView
import com.google.firebase.firestore.SetOptions
import com.jalletra.dirvercontacts.*
import com.jalletra.dirvercontacts.data.SERVICES_STATE_RUNING
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference
import com.jalletra.dirvercontacts.extention.FirebaseExt
import com.jalletra.dirvercontacts.extention.startMyService
import com.jalletra.dirvercontacts.model.Contact
import contactsstore.ContactsStoreProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DrivingServiceTest {
    /**
     * Reads the SUFFIX column of the structured-name data row for one contact id. The !! and
     * moveToFirst expect that row to exist.
     */
    private fun suffix(id: Long) = app.contentResolver.query(Data.CONTENT_URI, arrayOf(StructuredName.SUFFIX),
        "${Data.MIMETYPE} = ? AND ${Data.CONTACT_ID} = ?", arrayOf(StructuredName.CONTENT_ITEM_TYPE, "$id"), null)!!
        .use { it.moveToFirst(); it.getString(0) }

    @Test
    fun followingEntriesMarkContactsAndCloseButtonStopsService() {
        phone()
        signedIn()
        val number = "+12025550211"
        // The store's row id becomes the Contact id, tying the repository entry to the store row
        // whose name the service changes.
        val contact = Contact(ContactsStoreProvider.addContact(app.contentResolver, "Cara", number).toString(), number)
        runBlocking { repository.insert(listOf(contact)) }
        app.startMyService()
        // The service is built from the intent that startMyService queued, so it receives that
        // same intent.
        val service = Robolectric.buildService(ForegroundService::class.java, shadowOf(app).nextStartedService)
        try {
            // Started again while running, as the home screen and the enable button may do.
            service.create().startCommand(0, 1).startCommand(0, 2)
            // True then false: the suffix must appear and then clear, and the contact must join
            // and then leave getDrivingContacts.
            for (driving in listOf(true, false)) {
                // Merge changes only this number's field in the following document.
                FirebaseExt.getFollowingRef(USER).set(mapOf(number to driving), SetOptions.merge())
                idle(100)
                assertEquals(if (driving) "\uD83D\uDE97" else "", suffix(contact.id.toLong()))
                assertEquals(driving, ForegroundService.getDrivingContacts().value!!.contains(contact))
            }

            // FLAG_NO_CREATE returns a PendingIntent only if one with request code 12345 and this
            // action already exists, so the !! also checks that one was created.
            PendingIntent.getBroadcast(app, 12345, Intent(CLOSE_NOTIFICATION_ACTION), PendingIntent.FLAG_NO_CREATE)!!.send()
            idle(100)
            val started = shadowOf(app).nextStartedActivity
            assertEquals(DialogActivity::class.java.name, started.component!!.className)
            Robolectric.buildActivity(DialogActivity::class.java, started).setup().get()
                .findViewById<TextView>(R.id.ok).performClick()
            idle()
            assertEquals(ForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
            assertFalse(app.getSavedFromSharedPreference(SERVICES_STATE_RUNING, true))
        } finally {
            // Destroy runs in finally, so a failed assertion still tears the service down.
            service.destroy()
        }
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is ForegroundService.NotificationReceiver })
        // After destroy, a true entry must leave the suffix empty, showing the service no longer
        // reacts to the document.
        FirebaseExt.getFollowingRef(USER).set(mapOf(number to true), SetOptions.merge())
        idle(100)
        assertEquals("", suffix(contact.id.toLong()))
    }
}
