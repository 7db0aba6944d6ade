/*
 * Checks the feedback sheet on MainActivity. It shows on its own only when the saved LOGIN_COUNT
 * is five, and each app.onCreate adds one start to that count. Each mood choice closes the sheet
 * and navigates to ratingFragment with a type argument, while cancel stays on home.
 */
package com.jalletra.dirvercontacts.ui

import android.view.View
import androidx.navigation.Navigation
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.app
import com.jalletra.dirvercontacts.data.LOGIN_COUNT
import com.jalletra.dirvercontacts.data.SERVICES_STATE_RUNING
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.idle
import com.jalletra.dirvercontacts.phone
import com.jalletra.dirvercontacts.signedIn
import com.jalletra.dirvercontacts.ui.activities.MainActivity
import com.jalletra.dirvercontacts.ui.fragments.FeedbackBottomDialogFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    /**
     * Saves the service as stopped, builds MainActivity through resume, and idles once so a sheet
     * shown at start is attached before checking.
     */
    private fun openMain(): ActivityController<MainActivity> {
        app.saveToSharedPreference(SERVICES_STATE_RUNING, false)
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
    }

    /**
     * Null when no sheet is attached, and also when more than one is.
     */
    private fun sheet(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<FeedbackBottomDialogFragment>().singleOrNull()

    @Test
    fun sheetOpensOnFifthStartOnly() {
        phone(); signedIn()
        // Robolectric already ran onCreate once, so three more calls put the count at 4. The
        // starts below then read 4, 5 and 6, and only 5 shows the sheet.
        repeat(3) { app.onCreate() }
        val shown = (4..6).map { start ->
            if (start > 4) app.onCreate()
            val main = openMain()
            (sheet(main.get())?.dialog?.isShowing == true).also { main.pause().stop().destroy() }
        }
        assertEquals(listOf(false, true, false), shown)
        assertEquals(6, app.getSavedFromSharedPreference(LOGIN_COUNT, 0))
    }

    @Test
    fun eachMoodOpensRatingWithItsType() {
        phone(); signedIn()
        val controller = openMain()
        val main = controller.get()
        val nav = Navigation.findNavController(main, R.id.nav_host_fragment)
        // Happy, unhappy and confused map to types 0, 1 and 2; -1 marks the cancel button, which
        // leads to no rating screen.
        for ((mood, type) in listOf(R.id.happy to 0, R.id.unhappy to 1, R.id.confused to 2, jalleTra.IamDriving.R.id.cancel to -1)) {
            main.findViewById<View>(R.id.feedback).performClick()
            idle(100)
            sheet(main)!!.requireView().findViewById<View>(mood).performClick()
            idle(100)
            // Every choice, including cancel, dismisses the sheet.
            assertNull(sheet(main))
            if (type < 0) {
                assertEquals(R.id.homeFragment, nav.currentDestination!!.id)
            } else {
                assertEquals(R.id.ratingFragment, nav.currentDestination!!.id)
                assertEquals(type, nav.currentBackStackEntry!!.arguments!!.getInt("type"))
                // Returning to home lets the next pass open the sheet from the feedback view
                // again.
                nav.navigateUp()
                idle(100)
            }
        }
        controller.pause().stop().destroy()
    }
}
