/*
 * Shows a feedback screen with a set of action rows: rate or review the app on the store, share a
 * plain-text link, email the app team, or open the walkthrough. onViewCreated attaches a click
 * handler to each row. onActivityCreated runs after it, reads the navigation "type" argument and
 * updates the host toolbar. It then sets the message text and which rows are shown. openLink first
 * tries the store app's market scheme and falls back to the store web page.
 */
package com.jalletra.dirvercontacts.ui.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.ui.activities.MainActivity
import com.jalletra.dirvercontacts.ui.activities.WalkThroughActivity

/**
 * Values of the navigation argument "type" that onActivityCreated switches on: the feedback
 * sheet's codes. A missing argument falls back to 0, so HAPPY is also the default.
 */
const val HAPPY = 0
const val CONFUSED = 2
const val UNHAPPY = 1

class RatingFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rating, container, false)
    }

    /**
     * The safe casts make every call a no-op when the host is not MainActivity. Under
     * MainActivity, the toolbar gets the feedback title, the drivers button is hidden and the back
     * button is shown.
     */
    private fun updateToolBarTitle() {
        (activity as? MainActivity)?.updateToolbarTitle("Leave Feedback")
        (activity as? MainActivity)?.toggleDriversButton(false)
        (activity as? MainActivity)?.toggleBackButton(true)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe call skips wiring when the row is absent from the layout. This row and the
        // review row below open the same store listing.
        requireView().findViewById<ConstraintLayout>(R.id.rate_the_app)?.setOnClickListener {
            openLink("jalleTra.IamDriving")
        }

        requireView().findViewById<ConstraintLayout>(R.id.write_review)?.setOnClickListener {
            openLink("jalleTra.IamDriving")
        }

        requireView().findViewById<ConstraintLayout>(R.id.share_the_app)?.setOnClickListener {
            // An ACTION_SEND intent with type text/plain lets the system offer any app that
            // accepts plain text. The link is sent as EXTRA_TEXT.
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Hey check out I'mDriving App at: https://play.google.com/store/apps/details?id=jalleTra.IamDriving"
            )
            sendIntent.type = "text/plain"
            startActivity(sendIntent)
        }

        requireView().findViewById<ConstraintLayout>(R.id.contact_the_app_team)?.setOnClickListener {
            // The message/rfc822 type limits the candidates to apps that handle email. The
            // recipient is preset, and the subject and body are left empty for the user to fill
            // in.
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("team@appmaker.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")

            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."))
            } catch (ex: ActivityNotFoundException) {
                // If no activity can handle the chooser, a short toast is shown and the screen
                // stays open.
                Toast.makeText(
                    requireContext(),
                    "There are no email clients installed.", Toast.LENGTH_SHORT
                ).show()
            }

        }

        requireView().findViewById<ConstraintLayout>(R.id.guide)?.setOnClickListener {
            // The walkthrough is started with a "from" extra of "home", the only data passed to
            // it.
            startActivity(
                Intent(
                    requireContext(),
                    WalkThroughActivity::class.java
                ).putExtra("from", "home")
            )
        }

    }

    private fun openLink(link: String) {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$link")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$link")
                )
            )
        }

    }

    /**
     * This runs after onViewCreated, so requireView already returns the inflated layout. With no
     * arguments, type is 0 and the HAPPY branch is taken. A value other than 0, 1 or 2 matches no
     * branch, which leaves the layout's own message and row visibility in place.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val type = arguments?.let { RatingFragmentArgs.fromBundle(it).type } ?: 0
        updateToolBarTitle()
        when (type) {
            // Each branch sets every row's visibility explicitly, so the result does not depend on
            // the layout defaults. For type 1, only the contact row remains visible.
            UNHAPPY -> {
                requireView().findViewById<AppCompatTextView>(R.id.message)?.text =
                    "We'd love to know how we can make the app even better, and make your experience with the app a happy one!"
                requireView().findViewById<ConstraintLayout>(R.id.rate_the_app).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.write_review).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.guide).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.share_the_app).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.click_add).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.contact_the_app_team).visibility =
                    View.VISIBLE
            }
            // For type 2, only the contact and guide rows are visible, pointing the user to help
            // instead of the store.
            CONFUSED -> {
                requireView().findViewById<AppCompatTextView>(R.id.message)?.text =
                    "If you're unsure about how use the app, why not visit the app help center or contact the app team? "
                requireView().findViewById<ConstraintLayout>(R.id.rate_the_app).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.write_review).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.share_the_app).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.click_add).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.contact_the_app_team).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.guide).visibility = View.VISIBLE
            }
            // For type 0 (or no argument), every row is visible except the guide, including the
            // click_add text.
            HAPPY -> {
                requireView().findViewById<AppCompatTextView>(R.id.message)?.text =
                    "We'd love to know how we can make the app even better,and would really appreciate if you left review on the play store"
                requireView().findViewById<ConstraintLayout>(R.id.rate_the_app).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.write_review).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.contact_the_app_team).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.share_the_app).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.click_add).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.guide).visibility = View.GONE
            }
        }

    }

}
