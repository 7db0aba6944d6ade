/*
 * Shows the privacy screen of the login flow. It loads the policy text and two links from
 * FirebaseExt.privacy, shows the text, and opens either link in a browser when tapped. termsUrl
 * and policyUrl stay empty until that fetch succeeds, so taps before then, or after a failed
 * fetch, show a network snackbar instead. The request button navigates to the verification screen
 * and passes on the phone number this fragment received.
 */
package com.jalletra.dirvercontacts.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.extention.FirebaseExt
import com.jalletra.dirvercontacts.ui.activities.LoginActivity

class PrivacyPolicyFragment : Fragment() {

    /**
     * Filled only by a successful fetch; an empty value means no link is known yet.
     */
    var termsUrl = ""
    var policyUrl = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.privacy_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? LoginActivity)?.updateStatusBarColorWhite()

        // Falls back to an empty phone number when the fragment has no arguments.
        val phoneNumberWithCode = arguments?.let { PrivacyPolicyFragmentArgs.fromBundle(it) }?.phoneNumberWithCode.orEmpty()

        val navDirection =
            PrivacyPolicyFragmentDirections.actionPrivacyPolicyFragmentToVerificationFragment(
                phoneNumberWithCode
            )

        requireView().findViewById<MaterialButton?>(R.id.request)?.setOnClickListener {
            startApp(navDirection)
        }

        requireView().findViewById<TextView?>(R.id.privacyPolicy)?.setOnClickListener {
            if (policyUrl.isNotEmpty()) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(policyUrl)
                    )
                )
            } else {
                showNetworkError()
            }
        }

        requireView().findViewById<TextView?>(R.id.termsOfService)?.setOnClickListener {
            if (termsUrl.isNotEmpty()) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(termsUrl)
                    )
                )
            } else {
                showNetworkError()
            }
        }

        // Started last, after the click listeners exist, so a tap during the fetch sees the empty
        // URLs and shows the error.
        getFirebaseData()
    }

    private fun getFirebaseData() {
        FirebaseExt.privacy.addOnCompleteListener {
            // The user may have left the screen before the fetch completed.
            if (view == null) return@addOnCompleteListener
            if (it.isSuccessful) {
                val privacy = it.result?.toObject(FirebaseExt.Privacy::class.java)
                if (privacy != null) {
                    // Each literal backslash followed by n in the stored text becomes a real line
                    // break.
                    val policy = privacy.policy.replace("\\n", "\n")
                    policyUrl = privacy.policyUrl
                    termsUrl = privacy.termsUrl
                    requireView().findViewById<AppCompatTextView?>(R.id.online_text)?.text = policy
                } else {
                    showNetworkError()
                }
            } else {
                showNetworkError()
            }
        }
    }

    private fun showNetworkError() {
        // requireView throws when the fragment has no view; the fetch callback checks for a view
        // before getting here.
        Snackbar.make(requireView(), "Error Getting Data From Internet", Snackbar.LENGTH_LONG)
            .show()
    }

    fun startApp(action: PrivacyPolicyFragmentDirections.ActionPrivacyPolicyFragmentToVerificationFragment) {
        // Does nothing when the view is already gone.
        view?.findNavController()?.navigate(action)
    }
}
