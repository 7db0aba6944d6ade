/*
 * Runs the home screen: it inflates the layout, loads a banner ad, sends users with no saved phone
 * number to login, and wires its buttons to the view model, the settings sheet, the walkthrough
 * and starting the service. State arrives through LiveData: HomeViewModel's myState and loading,
 * the activity-scoped contactUploading, and ForegroundService.serviceLiveData. While the service
 * is not running, an Rx interval blinks the service message until stopToggle disposes it. The one
 * disposable field is shared, so each new blink replaces the last.
 */
package com.jalletra.dirvercontacts.ui.fragments.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso
import com.jalletra.dirvercontacts.DialogActivity
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.data.SERVICES_STATE_RUNING
import com.jalletra.dirvercontacts.data.USER_PHONE_KEY
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.extention.playMedia
import com.jalletra.dirvercontacts.extention.startMyService
import com.jalletra.dirvercontacts.services.ForegroundService
import com.jalletra.dirvercontacts.ui.activities.LoginActivity
import com.jalletra.dirvercontacts.ui.activities.MainActivity
import com.jalletra.dirvercontacts.ui.activities.MainActivityViewModel
import com.jalletra.dirvercontacts.ui.activities.WalkThroughActivity
import com.jalletra.dirvercontacts.ui.fragments.SettingsBottomDialogFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class HomeFragment : Fragment(), SettingsBottomDialogFragment.ItemClickListener {
    private var mainActivityViewModel: MainActivityViewModel?=null
    private lateinit var viewModel: HomeViewModel
    /**
     * The last state drawn by updateStartStopButton; because it starts false, a first emission of
     * true plays media and a first false does not.
     */
    private var mystatus=false
    /**
     * The colour for the next blink tick; each tick sets it, then flips it between white and red.
     */
    var newColor = Color.WHITE
    var disposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater, container:
        ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // HomeViewModel lives as long as this fragment, while the line below fetches
        // MainActivityViewModel from the activity, so it is shared with whatever else asks that
        // activity for it.
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        // activity?.run gives null when the fragment is detached, which is why every use below
        // goes through ?.
        mainActivityViewModel= activity?.run { ViewModelProvider(this).get(MainActivityViewModel::class.java) }
        val adRequest = AdRequest.Builder().build()
        view?.findViewById<AdView>(R.id.adView)?.loadAd(adRequest)
        updateToolBarTitle()
        // With no saved number (default empty), this starts LoginActivity and finishes the host
        // activity, but the setup calls after it still run.
        updateUserTextNumber()
        initListener()
        initButtons()
    }

    private fun updateUserTextNumber() {
        val userNumber = requireContext().getSavedFromSharedPreference(USER_PHONE_KEY, "")
        if (userNumber.isEmpty()) {
            startActivity(Intent(requireContext(), LoginActivity::class.java))
            requireActivity().finish()
        }
    }

    override fun onResume() {
        super.onResume()
        checkServiceRunning()
    }

    private fun initButtons() {
        view?.findViewById<ImageButton>(R.id.start_stop_btn)?.setOnClickListener {
            viewModel.changeMyState()
        }
        view?.findViewById<ImageButton>(R.id.settings_btn)?.setOnClickListener {
            val settings = SettingsBottomDialogFragment.newInstance()
            settings.setListener(this)
            settings.show(childFragmentManager, SettingsBottomDialogFragment.TAG)
        }
        view?.findViewById<ImageButton>(R.id.information_btn)?.setOnClickListener {
            startActivity(Intent(requireContext(), WalkThroughActivity::class.java).putExtra("from", "home"))
        }
        view?.findViewById<MaterialButton>(R.id.enableService)?.setOnClickListener{
            // The saved running flag is what onItemClick reads when deciding between the dialog
            // and starting the service.
            context?.startMyService()
            requireContext().saveToSharedPreference(SERVICES_STATE_RUNING, true)
        }
    }

    override fun onItemClick(position: Int) {
        when (position) {
            0 -> {
                startActivity(Intent(requireContext(), WalkThroughActivity::class.java).putExtra("from", "home"))
            }
            1 -> {
                // The default of true means a missing flag counts as running, so DialogActivity
                // opens rather than the service starting.
                if(requireContext().getSavedFromSharedPreference(SERVICES_STATE_RUNING,true)){
                    val intent = Intent(requireContext(), DialogActivity::class.java)
                    intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }else{
                    context?.startMyService()
                    requireContext().saveToSharedPreference(SERVICES_STATE_RUNING, true)
                }
            }
        }
    }

    private fun initListener() {
        // Observers are bound to viewLifecycleOwner, so they stop with the view and are added
        // again for a new view.
        viewModel.myState.observe(viewLifecycleOwner, {
            updateStartStopButton(it)

        })
        viewModel.loading.observe(viewLifecycleOwner, {
            view?.findViewById<SpinKitView>(R.id.progress)?.isVisible = it
        })
        mainActivityViewModel?.contactUploading?.observe(viewLifecycleOwner, {
            view?.findViewById<AppCompatTextView>(R.id.updating_contacts_loading)?.isVisible = it
        })
        // A live service stops the blinking and hides the status group; a dead one starts blinking
        // and shows it.
        ForegroundService.serviceLiveData.observe(viewLifecycleOwner, { isServiceAlive ->
            if (isServiceAlive) {
                stopToggle()
                view?.findViewById<Group>(R.id.serviceStatus)?.isVisible=false
            } else {
                toggleTextColor()
                view?.findViewById<Group>(R.id.serviceStatus)?.isVisible=true
            }
        })

        checkServiceRunning()
    }

    private fun checkServiceRunning() {
        // This can only start blinking; hiding the message is left to the serviceLiveData
        // observer.
        if (!ForegroundService.isServiceCreated()) {
            toggleTextColor()
        }
    }

    // Blinks the service message between white and red every 500 ms.
    fun toggleTextColor() {
        // Disposing first keeps two intervals from flipping newColor at once when this is called
        // again from onResume.
        disposable?.dispose()

        // interval emits on a background scheduler, so observeOn moves each tick to the main
        // thread before touching views.
        disposable = Observable.interval(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // After the view is gone the view?. calls do nothing, so a tick that slips in late
                // has no effect.
                view?.findViewById<Group>(R.id.serviceStatus)?.isVisible=true
                view?.findViewById<MaterialTextView>(R.id.serviceMessage)?.setTextColor(newColor)
                newColor = if(newColor==Color.WHITE) Color.RED else Color.WHITE
            }, {})
    }

    /**
     * newColor is not reset, so a later toggleTextColor goes on from the colour reached here.
     */
    fun stopToggle() {
        disposable?.dispose()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<AdView>(R.id.adView)?.destroy()
        // Stops interval ticks once the view is gone; onActivityCreated starts them again with a
        // new view.
        stopToggle()
    }

    private fun updateStartStopButton(started: Boolean) {
        // For example, mystatus false and an emission of true plays media and stores true; a
        // second true plays nothing.
        if(mystatus != started) {
            playMedia(requireContext(), started)
        }
        mystatus=started
        view?.findViewById<AppCompatTextView>(R.id.status_txt)?.setText( if (started) "Driving" else "Not Driving")
        view?.findViewById<AppCompatTextView>(R.id.status_txt)?.setTextColor( if (started) ContextCompat.getColor(requireContext(), R.color.green) else ContextCompat.getColor(requireContext(), R.color.lightRed))

        // Shows the stop image while driving and the start image otherwise, loaded as drawable
        // resources.
        Picasso.get().load(if (started) R.drawable.stop else R.drawable.start)
            .into(view?.findViewById<ImageButton>(R.id.start_stop_btn))
    }

    /**
     * Each call uses a safe cast, so under any host other than MainActivity the toolbar is left
     * unchanged.
     */
    private fun updateToolBarTitle() {
        (activity as? MainActivity)?.updateToolbarTitle("Home")
        (activity as? MainActivity)?.toggleDriversButton(true)
        (activity as? MainActivity)?.toggleBackButton(false)
    }
}
