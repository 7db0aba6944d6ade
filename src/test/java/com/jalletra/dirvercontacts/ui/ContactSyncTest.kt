/*
 * Follows sync passes of MainActivity from the contacts store into the repository and the
 * followers and following documents. Local numbers are expanded with the saved country code. Each
 * number becomes a saved Contact and gets USER as a null-valued key in its followers document.
 * Only numbers whose contact document says isDriving true appear in USER's following map. After a
 * store contact is removed, a second pass drops it everywhere while the other stays.
 */
package com.jalletra.dirvercontacts.ui

import com.jalletra.dirvercontacts.*
import com.jalletra.dirvercontacts.data.SERVICES_STATE_RUNING
import com.jalletra.dirvercontacts.data.USER_COUNTRY_CODE_KEY
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.extention.FirebaseExt
import com.jalletra.dirvercontacts.model.Contact
import com.jalletra.dirvercontacts.ui.activities.MainActivity
import contactsstore.ContactsStoreProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactSyncTest {
    /**
     * Reads the task result without waiting; a missing document gives an empty map through
     * orEmpty.
     */
    private fun followers(number: String) = FirebaseExt.getFollowerRef(number).get().result.data.orEmpty()
    private fun saved(number: String) = runBlocking { repository.getContactFromPhone(number) }

    /**
     * One MainActivity lifetime: waits until contactUploading is false and the extra condition
     * holds, lets 100 ms pass, then destroys it so the next call builds a fresh activity and syncs
     * again.
     */
    private fun startMain(until: () -> Boolean) {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { main.get().viewModel.contactUploading.value == false && until() }
        idle(100)
        main.pause().stop().destroy()
    }

    @Test
    fun storeContactsBecomeFollowersFollowingAndSavedThenRemovedWithTheStore() {
        phone()
        signedIn()
        app.saveToSharedPreference(SERVICES_STATE_RUNING, false)
        // With GB saved, the store's "020 7946 0201" is expected back as "+442079460201".
        app.saveToSharedPreference(USER_COUNTRY_CODE_KEY, "GB")
        val ann = "+442079460201"
        val bob = "+442079460202"
        // Ann is marked driving before the sync, so she should appear in following with true,
        // while Bob has no document and should be absent.
        adminSet(FirebaseExt.CONTACT_DATABASE, ann, mapOf("isDriving" to true))
        val annId = ContactsStoreProvider.addContact(app.contentResolver, "Ann", "020 7946 0201")
        val bobId = ContactsStoreProvider.addContact(app.contentResolver, "Bob", "020-7946-0202")

        startMain { saved(ann) != null && saved(bob) != null }
        assertEquals(Contact(annId.toString(), ann), saved(ann))
        assertEquals(Contact(bobId.toString(), bob), saved(bob))
        for (number in listOf(ann, bob)) {
            assertTrue(followers(number).containsKey(USER))
            // USER must be present as a key whose value is null.
            assertNull(followers(number)[USER])
        }
        val following = FirebaseExt.getFollowingRef(USER).get().result.data.orEmpty()
        assertEquals(true, following[ann])
        assertFalse(following.containsKey(bob))

        ContactsStoreProvider.removeContact(app.contentResolver, bobId)
        // The second pass sees Bob gone from the store and must remove him from the repository and
        // from his followers document.
        startMain { saved(bob) == null }
        assertFalse(followers(bob).containsKey(USER))
        assertTrue(followers(ann).containsKey(USER))
        assertNotNull(saved(ann))
    }
}
