/*
 * Shows the contacts currently listed as driving, along with an ad banner and an uploading
 * indicator. Once the view exists, onActivityCreated gets the view models, loads the ad, sets up
 * the host toolbar, attaches the adapter and starts observing. Two LiveData sources drive the
 * screen: the activity-scoped contactUploading flag toggles the uploading panel, and
 * ForegroundService's driving contacts fill the list. The "no driving" text is visible only when
 * nothing is uploading and there are no driving contacts.
 */
package com.jalletra.dirvercontacts.ui.fragments.favorites

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.model.Contact
import com.jalletra.dirvercontacts.services.ForegroundService
import com.jalletra.dirvercontacts.ui.activities.MainActivity
import com.jalletra.dirvercontacts.ui.activities.MainActivityViewModel

class FavoritesFragment : Fragment() {


    private lateinit var viewModel: FavoritesViewModel

    /**
     * Scoped to the host activity, so it is shared with whatever else uses that activity's
     * provider; it stays null if no activity is attached at that point.
     */
    private var homeViewModel: MainActivityViewModel? = null

    /**
     * Created with the fragment rather than with its view, and attached to the RecyclerView again
     * each time initViews runs.
     */
    val adapter = ContactsAdapter()

override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
): View? {

    return inflater.inflate(R.layout.favorites_fragment, container, false)
}

    /**
     * Runs after onCreateView, so requireView succeeds here; the observers use viewLifecycleOwner,
     * so they stop when the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(FavoritesViewModel::class.java)
        homeViewModel = activity?.let { ViewModelProvider(it).get(MainActivityViewModel::class.java) }
        val adRequest = AdRequest.Builder().build()
        requireView().findViewById<AdView?>(R.id.adView)?.loadAd(adRequest)
        updateToolBarTitle()
        initViews()
        initListener()
        // Applies the state once up front, because an observer gets no callback while the flag has
        // never been set; null counts as not uploading.
        updateUploadingStatusText(homeViewModel?.contactUploading?.value == true)
        homeViewModel?.contactUploading?.observe(viewLifecycleOwner, object : Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
                this@FavoritesFragment.updateUploadingStatusText(t == true)
            }
        })
    }

    /**
     * For example, not uploading with an empty drivingContact shows the empty-state text and hides
     * the panel, while uploading or any driving contact hides the text.
     */
    fun updateUploadingStatusText(isUploading:Boolean){
        requireView().findViewById<LinearLayout>(R.id.data_uploading)?.visibility = if(isUploading) View.VISIBLE else View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.no_driving)?.visibility = if((ForegroundService.drivingContact.isNotEmpty() || isUploading)) View.GONE else View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is still there here, so its banner can be released.
        view?.findViewById<AdView?>(R.id.adView)
            ?.destroy()
    }



    private fun initViews(){
        requireView().findViewById<RecyclerView>(R.id.contacts_recycler)?.adapter = adapter

    }

    private fun initListener(){
        // A null emission is ignored. An empty one falls back to ForegroundService.drivingContact,
        // so the list shows that field's contents instead.
        ForegroundService.getDrivingContacts().observe(viewLifecycleOwner, object : Observer<List<Contact>>{
            override fun onChanged(t: List<Contact>?) {
                when {
                    t == null -> {
                    }
                    t.isEmpty() -> {
                        Log.e("list ->",t.size.toString())
                        adapter.submitList(ForegroundService.drivingContact)
                        requireView().findViewById<AppCompatTextView>(R.id.no_driving)?.visibility = if(ForegroundService.drivingContact.isNotEmpty()) {
                            requireView().findViewById<LinearLayout>(R.id.data_uploading)?.visibility = View.GONE
                            View.GONE
                        } else View.VISIBLE
                    }
                    else -> {
                        Log.e("list ->",t.size.toString())
                        adapter.submitList(t)
                        // A non-empty list also hides the uploading panel, even if
                        // contactUploading is still true.
                        requireView().findViewById<AppCompatTextView>(R.id.no_driving)?.visibility = if(t.isNotEmpty()) {
                            requireView().findViewById<LinearLayout>(R.id.data_uploading)?.visibility = View.GONE
                            View.GONE
                        } else View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Each call takes effect only when the host is a MainActivity; any other host is left
     * untouched.
     */
    private fun updateToolBarTitle(){
        (activity as? MainActivity)?.updateToolbarTitle("Who's Driving")
        (activity as? MainActivity)?.toggleDriversButton(false)
        (activity as? MainActivity)?.toggleBackButton(true)
    }

}
