/*
 * Runs phone-number sign-in by SMS code through Firebase Auth. onActivityCreated reads the number
 * from the navigation arguments, wires the on-screen keypad, builds the verification callbacks in
 * initView and then starts verification. The callbacks either hand over a finished credential
 * straight away or deliver a verification id, which login later pairs with the six digits typed
 * into the boxes. Both paths end in signInWithPhoneAuthCredential; on success the number is saved
 * to shared preferences and PrerequisitesActivity replaces the host activity. initView must run
 * before startVerify, because the lateinit callbacks are passed to Firebase there.
 */
package com.jalletra.dirvercontacts.ui.fragments.verification

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.data.USER_FIRST_TIME
import com.jalletra.dirvercontacts.data.USER_PHONE_KEY
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.extention.hideKeyboardFrom
import com.jalletra.dirvercontacts.ui.activities.LoginActivity
import com.jalletra.dirvercontacts.ui.activities.PrerequisitesActivity
import java.util.concurrent.TimeUnit

/**
 * Serves as the click listener for every keypad button, so digit keys and the back key share one
 * handler, onClick.
 */
class VerificationFragment : Fragment(),View.OnClickListener {
    /**
     * Set from the navigation arguments in onActivityCreated, then read by
     * startPhoneNumberVerification and stored by signInSuccess.
     */
    lateinit var phoneNumber:String
    private lateinit var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
    /**
     * Stays null until onCodeSent runs; login refuses to build a credential while it is null or
     * empty.
     */
    private var mVerificationId: String? = null
    private var mResendToken: PhoneAuthProvider.ForceResendingToken? = null
    /**
     * Position of the next OTP box to fill, from 0 to 6. Digit keys raise it and the back key
     * lowers it; reaching 6 triggers login.
     */
    var codeIndex = 0

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.verification_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
        (activity as? LoginActivity)?.updateStatusBarColorWhite()

        val adRequest: AdRequest = AdRequest.Builder().build()
        requireView().findViewById<AdView?>(R.id.adView)?.loadAd(adRequest)

        // The number comes from the Safe Args bundle that the previous screen passed when
        // navigating here.
        val phoneNumberWithCode = arguments?.let { VerificationFragmentArgs.fromBundle(it).phoneNumberWithCode }
        if (phoneNumberWithCode == null) {
            view?.findNavController()?.navigateUp()
        }
        phoneNumber = phoneNumberWithCode!!
        requireView().findViewById<AppCompatTextView?>(R.id.user_number)?.text = "Please Type The Verification \nCode Sent To $phoneNumber"
        // All ten digit buttons and the back button go to onClick, which tells them apart only by
        // their label text.
        requireView().findViewById<MaterialButton?>(R.id.one)?.setOnClickListener(this)
        requireView().findViewById<MaterialButton?>(R.id.two)?.setOnClickListener(this)
        requireView().findViewById<MaterialButton?>(R.id.three)?.setOnClickListener(this)
        requireView().findViewById<MaterialButton?>(R.id.four)?.setOnClickListener(this)
        requireView().findViewById<MaterialButton?>(R.id.five)?.setOnClickListener(this)
        requireView().findViewById<MaterialButton?>(R.id.six)?.setOnClickListener(this)
        requireView().findViewById<MaterialButton?>(R.id.seven)?.setOnClickListener(this)
        requireView().findViewById<MaterialButton?>(R.id.eight)?.setOnClickListener(this)
        requireView().findViewById<MaterialButton?>(R.id.nign)?.setOnClickListener(this)
        requireView().findViewById<MaterialButton?>(R.id.zero)?.setOnClickListener(this)
        requireView().findViewById<MaterialButton?>(R.id.back)?.setOnClickListener(this)

        // callbacks is lateinit, so it has to be assigned before startVerify hands it to Firebase;
        // reversing these two calls would throw UninitializedPropertyAccessException.
        initView()
        startVerify()
        requireView().findViewById<AppCompatTextView?>(R.id.change_number_btn)
            ?.setOnClickListener { view ->
                view.findNavController()
                    .navigateUp()
            }
    }


    private fun startVerify(){
        startPhoneNumberVerification(phoneNumber)
    }

    /**
     * Requests an SMS with a 60-second timeout, bound to the host activity. The outcome arrives
     * only through the callbacks built in initView, which also hide the progress view shown here.
     */
    private fun startPhoneNumberVerification(phoneNumber: String) {
        requireView().findViewById<View?>(R.id.progress)?.visibility = VISIBLE
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber,
            60L,
            TimeUnit.SECONDS,
            requireActivity(),
            callbacks
        )
    }

    /**
     * Shared last step for automatic verification and for manually typed codes; the progress view
     * is hidden on either outcome.
     */
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        val auth = FirebaseAuth.getInstance()
        auth.signInWithCredential(credential)
            .addOnCompleteListener(object : OnCompleteListener<AuthResult?> {
                override fun onComplete(task: Task<AuthResult?>) {
                    // The user may have left the screen (change number) before the result came.
                    if (view == null) return
                    if (task.isSuccessful) {
                        requireView().findViewById<View?>(R.id.progress)?.visibility = GONE
                        signInSuccess()
                    } else {
                        requireView().findViewById<View?>(R.id.progress)?.visibility = GONE
                        notifyUserAndRetry("Your Phone Number Verification is failed.Retry again!")
                    }
                }
            })
    }

    private fun signInSuccess()
    {
        // The first-time flag and the number are saved before leaving. The progress view is shown
        // again so the screen stays busy while the next activity starts.
        requireContext().saveToSharedPreference(USER_FIRST_TIME,false)
        requireView().findViewById<View?>(R.id.progress)?.visibility = VISIBLE
        requireContext().saveToSharedPreference(USER_PHONE_KEY,phoneNumber)
        navigateToPrerequisites()
    }

    private fun initView(){
        // Firebase picks one outcome per request: onVerificationCompleted when it obtains the code
        // itself, onCodeSent when the user must type it, and onVerificationFailed otherwise.
        callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                // Like the other callbacks, this can come after the user has left the screen.
                if (view == null) return
                val smsCode = credential.smsCode.toString()
                if (smsCode != null) {
                    view?.let { requireContext().hideKeyboardFrom(it) }
                    // Fills the boxes for display only; sign-in goes on with the received
                    // credential itself, and codeIndex is left as it is.
                    setOTP(smsCode)
                }
                signInWithPhoneAuthCredential(credential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                if (view == null) return
                requireView().findViewById<View?>(R.id.progress)?.visibility = GONE
                // The exception type chooses the message: an invalid credential, the request limit
                // being reached, or any other failure, which gets a generic wrong-number or
                // connection message.
                if (e is FirebaseAuthInvalidCredentialsException) {
                    notifyUserAndRetry("The Code You Entered Are Incorrect")
                } else if (e is FirebaseTooManyRequestsException) {
                    notifyUserAndRetry("You Have Used All Your Allowed Tries")
                }else{
                    notifyUserAndRetry("Your Phone Number might be wrong or connection error.Retry again!")
                }
            }

            override fun onCodeSent(
                verificationId: String,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                if (view == null) return
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                // Save verification ID and resending token so we can use them later
                requireView().findViewById<View?>(R.id.progress)?.visibility = GONE
                // Kept so that login can pair it with the typed code through
                // PhoneAuthProvider.getCredential.
                mVerificationId = verificationId
                mResendToken = token
            }
        }
    }

    fun setOTP(otp: String) {
        // A code of any other length leaves the boxes untouched; for example, a five-character
        // string changes nothing.
        if (otp.length != 6) return  //only 6 digit is allowed

        // Character i lands in box i. For example, "123456" puts '4' into otp4. codeIndex is not
        // changed here.
        var i = 0
        while (i < otp.length) {
            val letter = otp[i]
            updateCode(i, letter.toString())
            i++
        }
    }

    /**
     * A key counts as a digit when its text parses as an Int; anything else, including the back
     * key or a null view (text ""), deletes. For example, with codeIndex at 3, back sets it to 2
     * and clears otp3.
     */
    override fun onClick(v: View?) {
        val button = v as? MaterialButton
        val pressedKey = button?.text ?: ""
        if (pressedKey.toString().toIntOrNull()!=null){
            if (codeIndex<=5){
                updateCode(codeIndex,pressedKey.toString())
                codeIndex++
                if (codeIndex==6){
                    login()
                }
            }

        }else {
            if (codeIndex>0){
                codeIndex--
                updateCode(codeIndex,"")
            }
        }

    }

    /**
     * Rebuilds the code by joining the texts of boxes otp1 to otp6 in order, so the boxes are the
     * only place the typed digits are kept.
     */
    private fun login(){
        val st = StringBuilder()
        st.append(requireView().findViewById<AppCompatTextView?>(R.id.otp1)?.text)
        st.append(requireView().findViewById<AppCompatTextView?>(R.id.otp2)?.text)
        st.append(requireView().findViewById<AppCompatTextView?>(R.id.otp3)?.text)
        st.append(requireView().findViewById<AppCompatTextView?>(R.id.otp4)?.text)
        st.append(requireView().findViewById<AppCompatTextView?>(R.id.otp5)?.text)
        st.append(requireView().findViewById<AppCompatTextView?>(R.id.otp6)?.text)

        val code: String = st.toString()

        requireView().findViewById<View?>(R.id.progress)?.visibility = VISIBLE
        // Both failure branches hide the progress view again, because it was shown just above
        // before the checks.
        if (!code.isNullOrEmpty()) {
            // A code typed before onCodeSent has delivered an id cannot be checked, so the user
            // only sees a message.
            if (mVerificationId != null && mVerificationId!!.isNotEmpty()) {
                val credential = PhoneAuthProvider.getCredential(mVerificationId!!, code)
                signInWithPhoneAuthCredential(credential)
            }else {
                requireView().findViewById<View?>(R.id.progress)?.visibility = GONE
                notifyUserAndRetry("Some Thing Went Wrong. Try Again")
            }
        }else {
            requireView().findViewById<View?>(R.id.progress)?.visibility = GONE
            notifyUserAndRetry("Some Thing Went Wrong. Try Again")
        }
    }

    /**
     * Maps the positions 0 to 5 to the boxes otp1 to otp6; any other index matches no branch and
     * does nothing.
     */
    private fun updateCode(index: Int, pressedKey: String) {
        when (index){
            0 ->{ requireView().findViewById<AppCompatTextView?>(R.id.otp1)?.text = pressedKey }
            1 ->{ requireView().findViewById<AppCompatTextView?>(R.id.otp2)?.text = pressedKey }
            2 ->{ requireView().findViewById<AppCompatTextView?>(R.id.otp3)?.text = pressedKey }
            3 ->{ requireView().findViewById<AppCompatTextView?>(R.id.otp4)?.text = pressedKey }
            4 ->{ requireView().findViewById<AppCompatTextView?>(R.id.otp5)?.text = pressedKey }
            5 ->{ requireView().findViewById<AppCompatTextView?>(R.id.otp6)?.text = pressedKey }
        }
    }

     private fun navigateToPrerequisites(){
         // Finishing the host activity takes the login screens off the back stack, so pressing
         // back cannot return here.
         startActivity(Intent(context,PrerequisitesActivity::class.java))
         activity?.finish()
    }

    /**
     * Only shows a long Snackbar on this view. The user retries by retyping digits or by using the
     * change-number link.
     */
    private fun notifyUserAndRetry(message: String) {
        Snackbar.make(requireView(), message, Snackbar.LENGTH_LONG).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is still there here, so its banner can be released.
        view?.findViewById<AdView?>(R.id.adView)?.destroy()
    }

}
