/*
 * Opens the rating screen for types 0, 1 and 2 through MainActivity.onItemClick. Each time it
 * checks the message text and which of five option views are visible. For type 0 it also checks
 * that share sends a plain-text ACTION_SEND ending in the app's Play Store link.
 */
package com.jalletra.dirvercontacts.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.app
import com.jalletra.dirvercontacts.data.SERVICES_STATE_RUNING
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.idle
import com.jalletra.dirvercontacts.nextStarted
import com.jalletra.dirvercontacts.phone
import com.jalletra.dirvercontacts.signedIn
import com.jalletra.dirvercontacts.ui.activities.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RatingTest {
    /**
     * The filter keeps this order, so each expected list must be written in the same order.
     */
    private val options = listOf(R.id.rate_the_app, R.id.write_review, R.id.share_the_app, R.id.contact_the_app_team, R.id.guide)

    @Test
    fun eachTypeShowsItsMessageAndOptionsAndShareSendsTheLink() {
        phone(); signedIn()
        app.saveToSharedPreference(SERVICES_STATE_RUNING, false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val nav = Navigation.findNavController(main, R.id.nav_host_fragment)
        val expected = listOf(
            "review on the play store" to listOf(R.id.rate_the_app, R.id.write_review, R.id.share_the_app, R.id.contact_the_app_team),
            "a happy one" to listOf(R.id.contact_the_app_team),
            "unsure about how use the app" to listOf(R.id.contact_the_app_team, R.id.guide),
        )
        // The index into expected is the type: 0 asks for a store review, 1 is the happy case, 2
        // the unsure case.
        expected.forEachIndexed { type, (message, visible) ->
            main.onItemClick(type)
            idle(100)
            assertEquals(R.id.ratingFragment, nav.currentDestination!!.id)
            assertTrue(main.findViewById<TextView>(R.id.message).text.contains(message))
            // For type 2, only contact_the_app_team and guide pass the visibility filter.
            assertEquals(visible, options.filter { main.findViewById<View>(it).visibility == View.VISIBLE })
            if (type == 0) {
                main.findViewById<View>(R.id.share_the_app).performClick()
                val send = nextStarted(main)!!
                assertEquals(Intent.ACTION_SEND, send.action)
                assertEquals("text/plain", send.type)
                assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=${app.packageName}"))
            }
            // Going back to home makes each onItemClick start from the same destination.
            nav.navigateUp()
            idle(100)
        }
        controller.pause().stop().destroy()
    }
}
