/*
 * Robolectric tests that pin how contacts are compared, stored and synced. They cover the
 * difference between saved and device contact lists, round trips through the string-list
 * converter, the DAO replacing and deleting rows by number, and follower writes in batches when
 * MainActivity loads many device contacts. Contacts are only saved after the last batch succeeds.
 */
package com.jalletra.dirvercontacts

import android.os.Looper
import com.jalletra.dirvercontacts.data.SERVICES_STATE_RUNING
import com.jalletra.dirvercontacts.data.db.ContactsDatabase
import com.jalletra.dirvercontacts.data.db.StringListConverter
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.extention.FirebaseExt
import com.jalletra.dirvercontacts.extention.getDifferentsLocalAndOnline
import com.jalletra.dirvercontacts.model.Contact
import com.jalletra.dirvercontacts.ui.activities.MainActivity
import contactsstore.ContactsStoreProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ContactRulesTest {
    /**
     * A getter, so each access asks ContactsDatabase for the DAO again through app.
     */
    private val dao get() = ContactsDatabase.getDatabase(app).contactsDao()

    @Test
    fun differenceOfSavedAndDeviceContacts() {
        phone()
        val a = Contact("1", "+12025550231")
        val b = Contact("2", "+12025550232")
        val c = Contact("3", "+12025550233")
        val saved = listOf(a, b, b)
        val device = listOf(c, b, c)
        // a is the only saved entry with no equal entry in device; the duplicated b matches and
        // collapses, and c shows up only in the reverse direction.
        assertEquals(listOf(a), saved.getDifferentsLocalAndOnline(device))
        assertEquals(listOf(c), device.getDifferentsLocalAndOnline(saved))
        val renumbered = Contact("9", b.number)
        val moved = Contact(b.id, c.number)
        // Sharing b's number or sharing b's id is not enough to match, so both entries come back
        // in their original order.
        assertEquals(listOf(renumbered, moved), listOf(renumbered, moved).getDifferentsLocalAndOnline(saved))
        // A separately built Contact with the same id and number counts as equal, so value
        // equality decides, not identity.
        assertEquals(emptyList<Contact>(), listOf(b).getDifferentsLocalAndOnline(listOf(Contact(b.id, b.number))))
    }

    @Test
    fun emptyListsAndCommasSurviveTheListConverter() {
        val converter = StringListConverter()
        // Covers an empty list, elements holding commas and a backslash, and a trailing empty
        // string; each must come back unchanged.
        for (list in listOf(emptyList(), listOf("a,b", "c\\"), listOf("x", ""))) {
            assertEquals(list, converter.fromString(converter.toString(list)))
        }
    }

    @Test
    fun daoReplacesAndDeletesByNumberAndLooksUpTheExactNumber(): Unit = runBlocking {
        phone()
        val number = "+12025550241"
        dao.insert(listOf(Contact("1", number)))
        dao.insert(listOf(Contact("2", number)))
        // The second insert with the same number replaces the first, so a single row with id 2 is
        // left for that number.
        assertEquals(listOf(Contact("2", number)), dao.getSavedContacts().filter { it.number == number })
        assertEquals(Contact("2", number), dao.getContactFromNumber(number))
        // Lookups match the exact stored string, so the number without +1 and one differing in its
        // last digit both find nothing.
        assertNull(dao.getContactFromNumber("2025550241"))
        assertNull(dao.getContactFromNumber("+12025550249"))
        // A contact with a different id still removes the stored row, so deletion matches by
        // number.
        dao.deleteFavoriteContact(Contact("other", number))
        assertNull(dao.getContactFromNumber(number))
    }

    @Test
    fun followerWritesGoInBatchesOf500AndContactsAreSavedAfterTheLast() {
        phone()
        signedIn()
        app.saveToSharedPreference(SERVICES_STATE_RUNING, false)
        // 2000 through 2500 inclusive is 501 numbers, which split at 500 per batch into one batch
        // of 500 and one of 1.
        val numbers = (2000..2500).map { "+1202556$it" }
        numbers.forEach { ContactsStoreProvider.addContact(app.contentResolver, "B$it", it) }
        fun savedCount() = runBlocking { dao.getSavedContacts().count { it.number in numbers } }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val model = main.get().viewModel
        val looper = shadowOf(Looper.getMainLooper())
        // A 20-second wall-clock limit for the loop below; check throws once it has passed.
        val end = System.currentTimeMillis() + 20_000
        // One task at a time, to stop right after the first batch's completion; the clock moves only
        // when nothing can run, so that a frame lifts the layout barrier.
        while (model.successCount == 0) {
            check(System.currentTimeMillis() < end)
            if (looper.isIdle) ShadowSystemClock.advanceBy(Duration.ofMillis(20)).also { Thread.sleep(5) } else looper.runOneTask()
        }
        // At the first completion both batches must already be counted, since 501 numbers make
        // two.
        assertEquals(2, model.batchesCount)
        Thread.sleep(300)
        // After 300 ms with one batch still outstanding, nothing may be saved yet.
        assertEquals(0, savedCount())
        waitUntil { savedCount() == numbers.size }
        assertEquals(2, model.successCount)
        // Every number's follower document must include USER once both batches have succeeded.
        assertTrue(numbers.all { FirebaseExt.getFollowerRef(it).get().result.contains(USER) })
        main.pause().stop().destroy()
        // Deletes by number alone, as the DAO test shows, to remove the rows this run saved.
        runBlocking { numbers.forEach { dao.deleteFavoriteContact(Contact("", it)) } }
    }
}
