/*
 * Drives LoginActivity's navigation. Entering a number and pressing send either shows a snackbar
 * error or opens the privacy policy with the number in E.164 form. The policy's request button
 * then moves on to verification with the same number. The policy document is published before the
 * activity starts, so the policy screen has text to show.
 */
package com.jalletra.dirvercontacts

import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.hbb20.CountryCodePicker
import com.jalletra.dirvercontacts.extention.FirebaseExt
import com.jalletra.dirvercontacts.ui.activities.LoginActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var login: LoginActivity
    private val nav: NavController get() = login.findNavController(R.id.nav_host_fragment)

    private fun send(number: String): String? {
        login.findViewById<TextView>(R.id.phone_et).text = number
        login.findViewById<TextView>(R.id.send_code_btn).performClick()
        frames()
        // The snackbar text is how the validation errors are read.
        return snackbarText(login)
    }

    private fun openLogin() {
        phone()
        // The stored policy holds a backslash followed by n, which the screen must show as a real
        // line break.
        adminSet(FirebaseExt.PRIVACY, FirebaseExt.PRIVACY_DOCUMENT, mapOf("policy" to "Rule one\\nRule two", "policyUrl" to "https://example.com/p", "termsUrl" to "https://example.com/t"))
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle()
        // Fixing the country to US makes the bare ten-digit numbers below parse with country code
        // 1.
        login.findViewById<CountryCodePicker>(R.id.countryCodePicker).setCountryForNameCode("US")
    }

    private fun frames() = repeat(10) { idle(50) }

    private fun argument() = nav.currentBackStackEntry?.arguments?.getString("phoneNumberWithCode")

    @Test
    fun validatesTheNumberThenOpensPolicyInE164() {
        openLogin()
        assertEquals("Enter Your Phone Number.", send(""))
        assertEquals("Invalid phone number.", send("12345"))
        send("(202) 555-0123")
        assertEquals(R.id.privacyPolicyFragment, nav.currentDestination?.id)
        // (202) 555-0123 is valid in the US region and reaches the policy screen as +12025550123.
        assertEquals("+12025550123", argument())
    }

    @Test
    fun policyShowsTextAndRequestOpensVerification() {
        openLogin()
        send("2025550124")
        assertEquals("Rule one\nRule two", login.findViewById<TextView>(R.id.online_text).text.toString())
        login.findViewById<TextView>(R.id.request).performClick()
        frames()
        assertEquals(R.id.verificationFragment, nav.currentDestination?.id)
        assertEquals("+12025550124", argument())

        // Back to the policy, and back again before its text has come.
        val host = login.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        // Running pending transactions after each step makes the second navigateUp act on the
        // policy screen that has just been shown again.
        repeat(2) { nav.navigateUp(); host.executePendingTransactions() }
        frames()
        assertEquals(R.id.loginFragment, nav.currentDestination?.id)
    }
}
