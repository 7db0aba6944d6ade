/*
 * Hosts the main navigation graph and a custom toolbar, wires the toolbar controls to navigation,
 * and shows a feedback bottom sheet. Hosted screens call updateToolbarTitle, toggleDriversButton
 * and toggleBackButton to adjust the toolbar. The shared LOGIN_COUNT preference controls the
 * sheet: onResume opens it when the value is exactly 5, and both that path and the feedback button
 * write 6 so it will not open automatically again. The sheet reports its selection back through
 * onItemClick, which opens the rating screen with that position.
 */
package com.jalletra.dirvercontacts.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.data.LOGIN_COUNT
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.ui.BaseActivity
import com.jalletra.dirvercontacts.ui.fragments.FeedbackBottomDialogFragment
import com.jalletra.dirvercontacts.ui.fragments.SettingsBottomDialogFragment
import com.jalletra.dirvercontacts.ui.fragments.home.HomeFragmentDirections

class MainActivity : BaseActivity(), FeedbackBottomDialogFragment.ItemClickListener {
    private var navController: NavController? = null
     /**
      * Assigned in onCreate, so reading it any earlier throws.
      */
     lateinit var viewModel: MainActivityViewModel
    override fun onBackPressed() {
        if (navController == null || !navController!!.navigateUp()) super.onBackPressed()

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        viewModel = ViewModelProvider(this)[MainActivityViewModel::class.java]
        viewModel.getContactDiff()
        // This lookup must run after setContentView, because the nav host fragment lives in that
        // layout.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(myToolbar)

        findViewById<LinearLayout>(R.id.back_home)?.setOnClickListener {
            navController?.navigateUp()
        }
        findViewById<AppCompatTextView>(R.id.back_home_text)?.setOnClickListener {
            navController?.navigateUp()
        }

        findViewById<AppCompatTextView>(R.id.drivers_txt)?.setOnClickListener {
            try {
                // This action starts from the home screen. If the current destination has no such
                // action, navigate throws, and the empty catch makes the tap do nothing.
                navController?.navigate(HomeFragmentDirections.actionHomeFragmentToFavorietsFragment())

            } catch (e: Exception) {
            }
        }

        findViewById<AppCompatTextView>(R.id.feedback)?.setOnClickListener {
            // After 6 is stored, the value can no longer equal 5, so onResume will not open the
            // sheet again.
            saveToSharedPreference(LOGIN_COUNT,6)
            showBottomDialog()
        }
    }

    override fun onResume() {
        super.onResume()

        val loginCount = getSavedFromSharedPreference(LOGIN_COUNT, 0)
        // Only the exact value 5 triggers the sheet. An unset preference reads as 0, and values
        // such as 4 or 6 show nothing.
        if(loginCount == 5){
            saveToSharedPreference(LOGIN_COUNT,6)
            showBottomDialog()
        }
    }

    private fun showBottomDialog() {
        val bottomSheetFragment: FeedbackBottomDialogFragment = FeedbackBottomDialogFragment.newInstance()
        // Registering this activity as the listener routes the sheet's selection to onItemClick.
        bottomSheetFragment.setListener(this)
        bottomSheetFragment.show(supportFragmentManager, SettingsBottomDialogFragment.TAG)
    }

    fun updateToolbarTitle(title: String) {
        findViewById<AppCompatTextView>(R.id.toolbar_title)?.text = title
    }

    fun toggleDriversButton(visible: Boolean) {
        // INVISIBLE keeps the view's space in the layout, so the other toolbar items do not shift.
        findViewById<AppCompatTextView>(R.id.drivers_txt)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun toggleBackButton(visible: Boolean) {
        // The back control and the feedback button are never visible together. Showing one hides
        // the other with GONE, which also frees its space.
        findViewById<LinearLayout>(R.id.back_home)?.visibility = if (visible) {
            findViewById<AppCompatTextView>(R.id.feedback)?.visibility = View.GONE
            View.VISIBLE
        }
        else{
            findViewById<AppCompatTextView>(R.id.feedback)?.visibility = View.VISIBLE
            View.GONE
        }
    }
    override fun onItemClick(position: Int) {
        // A position of -1 closes out without any navigation.
        if(position == -1){
            return
        }
        //user selected the rating//navigate to rating fragment
        try {
            val action = HomeFragmentDirections.actionHomeFragmentToRatingFragment()
            // The selected position becomes the rating screen's type argument, so position 3
            // arrives there as type 3.
            action.setType(position)
            navController?.navigate(action)

        } catch (e: Exception) {
        }
    }
}
