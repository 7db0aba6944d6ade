package com.jalletra.dirvercontacts.ui.fragments.home

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.firebase.firestore.SetOptions
import com.jalletra.dirvercontacts.repository
import com.jalletra.dirvercontacts.userPhoneNumber
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference
import com.jalletra.dirvercontacts.extention.FirebaseExt
import com.jalletra.dirvercontacts.extention.getDifferentsLocalAndOnline
import com.jalletra.dirvercontacts.extention.loadContacts
import com.jalletra.dirvercontacts.extention.startMyService
import com.jalletra.dirvercontacts.model.Contact
import com.jalletra.dirvercontacts.services.ForegroundService
import com.wafflecopter.multicontactpicker.RxContacts

import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    val myState = MutableLiveData<Boolean>(false)
    val loading = MutableLiveData<Boolean>(false)

    private val context: Context by lazy { getApplication<Application>().applicationContext }

    init {
        // Without a phone number there is no user document to read, so neither the state listener
        // nor the service starts.
        if (userPhoneNumber.isNotEmpty()) {
            refreshMyState()

            // The service starts only if it isn't already created and the saved flag allows it;
            // the flag counts as true when never saved.
            if (!ForegroundService.isServiceCreated() && context.getSavedFromSharedPreference(
                    "SERVICES_STATE_RUNING",
                    true
                )
            ) {
                context.startMyService()
            }
        }
    }

    fun refreshMyState() {
        loading.postValue(true)
        // Each call registers another snapshot listener, which posts again on every later change
        // to the user document.
        FirebaseExt.getCurrentUserDocument(userPhoneNumber)
            .addSnapshotListener { documentSnapshot, e ->
                loading.postValue(false)
                if (e != null) {
                    // On a listener error the state falls back to false.
                    myState.postValue(false)
                    return@addSnapshotListener
                }
                val driverMode: Boolean =
                    documentSnapshot?.get("isDriving") as? Boolean ?: false
                myState.postValue(driverMode)
            }
    }

    fun changeMyState() {
        loading.postValue(true)
        // A null state counts as false, so the first toggle writes isDriving = true.
        val currentState = myState.value ?: false

        val data = HashMap<String, Any>()

        data["isDriving"] = !currentState

        FirebaseExt.getCurrentUserDocument(userPhoneNumber)
            .set(data, SetOptions.merge())
            .addOnCompleteListener {
                loading.postValue(false)
                // On success myState is not set here; a listener from refreshMyState posts the new
                // value.
                if (!it.isSuccessful) {
                    // On failure the old state is posted again.
                    myState.postValue(currentState)
                }
            }
    }

    var contactsToUpload: List<Contact>? = null

    var successCount = 0
    /**
     * Must be assigned before getContactDiff or insertToDb runs, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contactUploading: MutableLiveData<Boolean>

    // Syncs saved contacts with the device: removes those gone locally, adds the new ones
    fun getContactDiff() {
        viewModelScope.launch {
            contactUploading.postValue(true)

            val dbList = repository.getSavedContacts()

            context.loadContacts { error: Throwable?, contactsList: ArrayList<RxContacts.Contact> ->
                if (error != null) {
                    return@loadContacts
                }

                val contactList = contactsList.convertToContact()

                val removed = dbList.getDifferentsLocalAndOnline(contactList)
                // Saved {A, B} and device {B, C} give removed {A} and added {C}.
                val added = contactList.getDifferentsLocalAndOnline(dbList)

                removeList(removed)
                addlist(added)
            }
        }
    }

    private fun insertToDb(contacts: List<Contact>) {
        viewModelScope.launch {
            repository.insert(contacts)
            contactUploading.postValue(false)
            contactsToUpload = null
        }
    }

    fun removeContact(contact: Contact) {
        viewModelScope.launch {
            // The remote copy is removed before the local one.
            removeContactFromFireBase(contact)
            repository.removeContact(contact)
        }
    }
}
