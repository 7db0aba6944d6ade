/*
 * Checks three things about home. Its status text follows the isDriving field of USER's document.
 * start_stop_btn writes the opposite of the shown state. Once the activity is destroyed,
 * HomeViewModel stops receiving document changes.
 */
package com.jalletra.dirvercontacts.ui

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.jalletra.dirvercontacts.*
import com.jalletra.dirvercontacts.data.SERVICES_STATE_RUNING
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.extention.FirebaseExt
import com.jalletra.dirvercontacts.ui.activities.MainActivity
import com.jalletra.dirvercontacts.ui.fragments.home.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val user get() = FirebaseExt.getCurrentUserDocument(USER)

    @Test
    fun statusFollowsUserDocumentAndButtonWritesOpposite() {
        phone()
        signedIn()
        app.saveToSharedPreference(SERVICES_STATE_RUNING, false)
        // Seeded before home opens, so the first status shown is "Driving".
        adminSet(FirebaseExt.CONTACT_DATABASE, USER, mapOf("isDriving" to true))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(100)
        // The nav host's first child is taken as home. ViewModelProvider(home) returns the model
        // the fragment uses, kept for the check after destroy.
        val home = main.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]
        val model = ViewModelProvider(home)[HomeViewModel::class.java]
        val status = main.get().findViewById<TextView>(R.id.status_txt)
        assertEquals("Driving", status.text.toString())
        user.set(mapOf("isDriving" to false))
        idle(100)
        assertEquals("Not Driving", status.text.toString())

        val button = main.get().findViewById<View>(R.id.start_stop_btn)
        // Starting from Not Driving, the first click writes true and the second false, and each
        // write is read back from the document.
        for (driving in listOf(true, false)) {
            button.performClick()
            idle(100)
            assertEquals(driving, user.get().result.get("isDriving"))
            assertEquals(if (driving) "Driving" else "Not Driving", status.text.toString())
        }
        main.pause().stop().destroy()
        // The cleared model no longer follows the document.
        user.set(mapOf("isDriving" to true))
        idle(100)
        // The model keeps its last value, false, though the document now says true.
        assertEquals(false, model.myState.value)
    }
}
