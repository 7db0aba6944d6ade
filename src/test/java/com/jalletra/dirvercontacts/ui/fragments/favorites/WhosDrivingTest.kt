/*
 * Checks the drivers view. Once MainActivity's contact upload is done, clicking drivers_txt lists
 * the contacts in ForegroundService's driving list by their store name. Emptying that list then
 * shows no_driving.
 */
package com.jalletra.dirvercontacts.ui.fragments.favorites

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalletra.dirvercontacts.*
import com.jalletra.dirvercontacts.data.SERVICES_STATE_RUNING
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.model.Contact
import com.jalletra.dirvercontacts.services.ForegroundService
import com.jalletra.dirvercontacts.ui.activities.MainActivity
import contactsstore.ContactsStoreProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhosDrivingTest {
    @Test
    fun driversButtonListsDrivingContactsByNameOrNoDriving() {
        phone()
        signedIn()
        app.saveToSharedPreference(SERVICES_STATE_RUNING, false)
        val number = "+12025550221"
        val dora = Contact(ContactsStoreProvider.addContact(app.contentResolver, "Dora", number).toString(), number)
        // Clearing first makes Dora the only driving contact.
        ForegroundService.removeAllDrivingContact()
        ForegroundService.addDrivingContact(dora)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The click waits until the contact upload reports false.
        waitUntil { main.viewModel.contactUploading.value == false }
        main.findViewById<View>(R.id.drivers_txt).performClick()
        idle(100)

        val recycler = main.findViewById<RecyclerView>(R.id.contacts_recycler)
        // The recycler is measured and laid out at 1080 by 1920 so it creates its rows; names are
        // read from the contact_name view of each row.
        val exactly = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        recycler.measure(exactly(1080), exactly(1920))
        recycler.layout(0, 0, 1080, 1920)
        val names = (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.contact_name).text.toString() }
        // The collected names are the failure message, showing what was listed instead.
        assertTrue(names.toString(), "Dora" in names)
        val noDriving = main.findViewById<View>(R.id.no_driving)
        assertEquals(View.GONE, noDriving.visibility)

        // Emptying the list with no UI action must switch no_driving to visible.
        ForegroundService.removeAllDrivingContact()
        idle(100)
        assertEquals(View.VISIBLE, noDriving.visibility)
        controller.pause().stop().destroy()
    }
}
