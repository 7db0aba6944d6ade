/*
 * Checks two counters. The first is the per-number Statics document that updateAppRunCount and
 * updateEditContactCount increment. The second is the login count in shared preferences that
 * app.onCreate raises. Whichever counter call comes first must create the shared document with
 * only its own field, and later calls add to it.
 */
package com.jalletra.dirvercontacts

import com.jalletra.dirvercontacts.data.LOGIN_COUNT
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.extention.FirebaseExt
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CounterRulesTest {
    private fun statics(number: String): Map<String, Any>? {
        var data: Map<String, Any>? = null
        FirebaseExt.additionalRef(number).document("Statics").get().addOnSuccessListener { data = it.data }
        idle()
        // Each value is converted through Number to Long so it compares with 1L and 2L whatever
        // boxed type comes back; the result is null if the listener never ran.
        return data?.mapValues { (it.value as Number).toLong() }
    }

    @Test
    fun countersCreateTheSharedDocumentThenIncrement() {
        phone()
        val runFirst = "+12025550301"
        val editFirst = "+12025550302"
        FirebaseExt.updateAppRunCount(runFirst); idle()
        assertEquals(mapOf("runCount" to 1L), statics(runFirst))
        FirebaseExt.updateAppRunCount(runFirst); idle()
        FirebaseExt.updateEditContactCount(runFirst); idle()
        assertEquals(mapOf("runCount" to 2L, "contactsEdited" to 1L), statics(runFirst))

        FirebaseExt.updateEditContactCount(editFirst); idle()
        FirebaseExt.updateEditContactCount(editFirst); idle()
        FirebaseExt.updateAppRunCount(editFirst); idle()
        assertEquals(mapOf("runCount" to 1L, "contactsEdited" to 2L), statics(editFirst))
    }

    @Test
    fun loginCountStopsAtFive() {
        phone()
        assertEquals(1, app.getSavedFromSharedPreference(LOGIN_COUNT, 0))
        // Each pair is the stored count and the count expected after onCreate: values below 5 go
        // up by one, and 5 or more stay as they are.
        for ((stored, next) in listOf(3 to 4, 4 to 5, 5 to 5, 6 to 6, 9 to 9)) {
            app.saveToSharedPreference(LOGIN_COUNT, stored)
            app.onCreate()
            assertEquals("stored $stored", next, app.getSavedFromSharedPreference(LOGIN_COUNT, 0))
        }
    }
}
