/*
 * Lets the user enter a phone number, checks it against the country chosen in a country picker,
 * and navigates to the privacy-policy screen with the formatted full number. All wiring is done in
 * onActivityCreated: it loads a banner ad, routes the keyboard's Done key to the send button,
 * keeps a label in sync with the picker, opens the terms and policy links, and starts
 * getFirebaseData. The two URL fields are shared state that stays empty until that fetch succeeds,
 * and the send button and both links refuse to proceed while a URL is empty. A global layout
 * listener hides an image and re-anchors the ad while the visible frame is much shorter than the
 * root view.
 */
package com.jalletra.dirvercontacts.ui.fragments.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.data.USER_COUNTRY_CODE_KEY
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.extention.FirebaseExt
import com.jalletra.dirvercontacts.extention.formatPhoneNumber
import com.jalletra.dirvercontacts.extention.hideKeyboardFrom
import com.jalletra.dirvercontacts.extention.validatePhoneNumber
import com.jalletra.dirvercontacts.ui.activities.LoginActivity

class LoginFragment : Fragment() {

    /**
     * Both URLs are set only by a successful getFirebaseData; every listener below treats an empty
     * string as "not loaded yet".
     */
    var termsUrl = ""
    var policyUrl = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_fragment, container, false)
    }


    /**
     * requireView() is usable throughout because onCreateView has already returned the inflated
     * view before this callback runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val adRequest = AdRequest.Builder().build()
        view?.findViewById<AdView>(R.id.adView)?.loadAd(adRequest)

        (activity as? LoginActivity)?.updateStatusBarColorDark()

        requireView().findViewById<TextInputEditText>(R.id.phone_et)?.apply {
            // The keyboard is hidden for any editor action, but only Done is consumed and turned
            // into a click on the send button, so it goes through the same checks as a tap.
            setOnEditorActionListener { textView, actionId, keyEvent ->
                requireContext().hideKeyboardFrom(textView)
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        requireView().findViewById<MaterialButton>(R.id.send_code_btn)?.performClick()
                        true
                    }
                    else -> {
                        // Returning false leaves every other action to the default handling.
                        false
                    }
                }
            }
        }

        // Checks run in order: empty input, then validity for the picker's country, then whether
        // the URLs have loaded; each failure shows a Snackbar and returns before anything is saved
        // or navigated.
        requireView().findViewById<MaterialButton>(R.id.send_code_btn)?.setOnClickListener {
            view?.let { requireContext().hideKeyboardFrom(it) }

            val phoneNumber =
                requireView().findViewById<TextInputEditText>(R.id.phone_et)?.text?.toString()
            if (phoneNumber.isNullOrEmpty()) {
                Snackbar.make(requireView(), "Enter Your Phone Number.", Snackbar.LENGTH_LONG)
                    .show()
                return@setOnClickListener
            }

            val code =
                requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker)?.selectedCountryNameCode
                    ?: "EGY"
            if (!phoneNumber.validatePhoneNumber(code)) {
                Snackbar.make(
                    requireView(),
                    "Invalid phone number.",
                    Snackbar.LENGTH_LONG
                ).show()
                return@setOnClickListener
            }

            // Only policyUrl is checked here; if it is still empty the fetch is started again, so
            // a later tap can get past this check once it succeeds.
            if (policyUrl.isEmpty()) {
                showNetworkError()
                getFirebaseData()
                return@setOnClickListener
            }

            // The picker's country name code is saved before navigating, or an empty string if the
            // picker is not found.
            requireContext().saveToSharedPreference(
                USER_COUNTRY_CODE_KEY,
                requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker)?.selectedCountryNameCode
                    ?: ""
            )
            // Prefix and local number are joined as typed, e.g. a picker prefix "+44" and input
            // "7700900123" give "+447700900123", which formatPhoneNumber then receives with the
            // country name code.
            val phoneFullNumber =
                "${
                    requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker)?.selectedCountryCodeWithPlus
                }${phoneNumber}"
            val country =
                requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker)?.selectedCountryNameCode
                    ?: ""
            // The formatted number is handed to the privacy-policy destination as its navigation
            // argument.
            val action =
                LoginFragmentDirections.actionLoginFragmentToPrivacyPolicyFragment(
                    phoneFullNumber.formatPhoneNumber(
                        country
                    )
                )
            view?.findNavController()?.navigate(action)
        }
        // The label acts as the button that opens the picker's own country dialog.
        requireView().findViewById<AppCompatTextView>(R.id.change_country_btn)?.setOnClickListener {
            requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker)
                ?.launchCountrySelectionDialog()
        }
        // The label is set once here and then updated by the change listener below, so it always
        // shows the picker's current country name.
        requireView().findViewById<AppCompatTextView>(R.id.change_country_btn)?.text =
            requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker)?.selectedCountryName
        requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker)
            ?.setOnCountryChangeListener {
                requireView().findViewById<AppCompatTextView>(R.id.change_country_btn)?.text =
                    requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker)?.selectedCountryName
            }

        //Links configuration
        requireView().findViewById<TextView>(R.id.privacyPolicy)?.setOnClickListener {
            // The link is opened with a plain ACTION_VIEW intent only after the fetch has filled
            // the URL.
            if (policyUrl.isNotEmpty()) {
                val urlIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(policyUrl)
                )
                startActivity(urlIntent)
            } else {
                showNetworkError()
            }
        }
        requireView().findViewById<TextView>(R.id.termsOfService)?.setOnClickListener {
            if (termsUrl.isNotEmpty()) {
                val urlIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(termsUrl)
                )
                startActivity(urlIntent)
            } else {
                showNetworkError()
            }
        }

        // The fetch starts at creation so the URLs are usually present by the time the user taps.
        getFirebaseData()

        // The view is captured so the listener can tell whether it still belongs to this
        // fragment's current view.
        val activityRootView = view
        activityRootView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener stays on the window's observer after this view is gone (navigated on).
                if (view !== activityRootView) return
                val r = android.graphics.Rect()
                activityRootView.getWindowVisibleDisplayFrame(r)
                // heightDiff is the root height minus the visible frame height, e.g. root 2000 and
                // a frame from 0 to 1200 give 800, which takes the first branch.
                val heightDiff: Int = activityRootView.rootView.height - (r.bottom - r.top)
                if (heightDiff > 500) { // a large height difference is taken as the soft keyboard being shown

                    requireView().findViewById<ImageView>(R.id.imageView2)?.visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.container)?.let {
                        // The container's current constraints are cloned, the ad's top is tied to
                        // the bottom of login_view, and the set is applied back.
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(it)
                        constraintSet.connect(jalleTra.IamDriving.R.id.adView, ConstraintSet.TOP, R.id.login_view, ConstraintSet.BOTTOM)
                        constraintSet.applyTo(it)
                    }

                } else {
                    requireView().findViewById<ImageView>(R.id.imageView2)?.visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.container)?.let {
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(it)
                        // Clearing only the ad's TOP constraint removes the link added in the
                        // other branch, so the layout returns to its earlier placement.
                        constraintSet.clear(jalleTra.IamDriving.R.id.adView, ConstraintSet.TOP)
                        constraintSet.applyTo(it)
                    }
                }
            }
        })
    }

    /**
     * Shared message for any action that needs the URLs before they have been loaded.
     */
    private fun showNetworkError() {
        Snackbar.make(
            requireView(),
            "Please check your internet connection", Snackbar.LENGTH_LONG
        ).show()
    }

    private fun getFirebaseData() {
        // The result arrives asynchronously; on failure or a null document the fields are left as
        // they were, so they stay empty and the checks above keep failing.
        FirebaseExt.privacy.addOnCompleteListener {
            if (it.isSuccessful) {
                it.result?.toObject(FirebaseExt.Privacy::class.java)?.let { privacy ->
                    privacy.policy.replace("\\n", "\n")
                    // These assignments are what lets the send button and both links proceed.
                    policyUrl = privacy.policyUrl
                    termsUrl = privacy.termsUrl
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the banner's resources when the view is destroyed.
        view?.findViewById<AdView>(R.id.adView)?.destroy()
    }
}
