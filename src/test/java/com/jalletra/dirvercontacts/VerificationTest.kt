/*
 * Walks the code-entry screen of LoginActivity in three steps. It first leaves the screen before
 * any code arrives, then types a wrong code, then deletes one digit and types the right last
 * digit. The sent code is read from the last log line under the PhoneAuthProvider tag. A
 * successful check must save USER and first_time false, start PrerequisitesActivity and finish the
 * activity.
 */
package com.jalletra.dirvercontacts

import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference
import com.jalletra.dirvercontacts.ui.activities.LoginActivity
import com.jalletra.dirvercontacts.ui.activities.PrerequisitesActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class VerificationTest {
    /**
     * Key view ids indexed by digit, so keys[d] is the button for digit d and index 9 is
     * R.id.nign.
     */
    private val keys = intArrayOf(R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nign)

    /**
     * Ten 50 ms steps advance the main looper by 500 ms. Because phone() paused the Choreographer,
     * frames and delayed callbacks only run as this clock moves.
     */
    private fun frames() = repeat(10) { idle(50) }

    @Test
    fun sentCodeSignsInWrongCodeFailsBackDeletes() {
        phone()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val nav = login.findNavController(R.id.nav_host_fragment)
        val host = login.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        // "Change number" before the code has been sent: the late callback finds no screen.
        nav.navigate(R.id.verificationFragment, bundleOf("phoneNumberWithCode" to USER))
        host.executePendingTransactions()
        login.findViewById<TextView>(R.id.change_number_btn).performClick()
        host.executePendingTransactions()
        frames()
        // The change-number button returns to loginFragment.
        assertEquals(R.id.loginFragment, nav.currentDestination?.id)

        nav.navigate(R.id.verificationFragment, bundleOf("phoneNumberWithCode" to USER))
        frames()
        // The code is the log text after the user number and a colon: a message "+12025550100:
        // 123456" yields "123456".
        val code = ShadowLog.getLogsForTag("PhoneAuthProvider").last().msg.substringAfter("$USER: ")
        // Only the last digit changes, wrapping 9 to 0: "123456" becomes "123457" and "123459"
        // becomes "123450".
        val wrong = code.dropLast(1) + (code.last().digitToInt() + 1) % 10
        val type = { digits: String -> digits.forEach { login.findViewById<TextView>(keys[it.digitToInt()]).performClick() }; frames() }
        type(wrong)
        assertEquals("Your Phone Number Verification is failed.Retry again!", snackbarText(login))
        assertNull(nextStarted(login))

        // Back deletes just the last typed digit. otp6 empties while otp5 keeps the fifth code
        // digit, so typing the single correct final digit completes the right code.
        login.findViewById<TextView>(R.id.back).performClick()
        assertEquals("", login.findViewById<TextView>(R.id.otp6).text.toString())
        assertEquals(code[4].toString(), login.findViewById<TextView>(R.id.otp5).text.toString())
        type(code.takeLast(1))
        assertEquals(PrerequisitesActivity::class.java.name, nextStarted(login)?.component?.className)
        assertEquals(USER, app.getSavedFromSharedPreference("user_phone_number", ""))
        assertFalse(app.getSavedFromSharedPreference("first_time", true))
        assertTrue(login.isFinishing)
    }
}
