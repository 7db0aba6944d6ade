/*
 * Backs the home screen by mirroring the user's driving flag from Firestore into LiveData and by
 * syncing device contacts with the saved list. getContactDiff compares both lists, then removes
 * vanished contacts and uploads new ones in batches. Each successful commit bumps successCount
 * through UploadSuccessListener. Once every batch has succeeded, the setter fetches following
 * statuses and inserts the contacts locally. The snapshot listener registered by refreshMyState
 * stays active until onCleared.
 */
package com.jalletra.dirvercontacts.ui.fragments.home

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.jalletra.dirvercontacts.repository
import com.jalletra.dirvercontacts.userPhoneNumber
import com.jalletra.dirvercontacts.data.SERVICES_STATE_RUNING
import com.jalletra.dirvercontacts.data.USER_COUNTRY_CODE_KEY
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference
import com.jalletra.dirvercontacts.extention.FirebaseExt
import com.jalletra.dirvercontacts.extention.formatPhoneNumber
import com.jalletra.dirvercontacts.extention.getDifferentsLocalAndOnline
import com.jalletra.dirvercontacts.extention.loadContacts
import com.jalletra.dirvercontacts.extention.startMyService
import com.jalletra.dirvercontacts.model.Contact
import com.jalletra.dirvercontacts.services.ForegroundService

import kotlinx.coroutines.launch
import java.util.Locale

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Driving flag as last read from the user document; false before the first snapshot and after
     * a listener error.
     */
    val myState = MutableLiveData<Boolean>(false)
    val loading = MutableLiveData<Boolean>(false)

    /**
     * Application context, so the model holds no Activity.
     */
    private val context: Context by lazy { getApplication<Application>().applicationContext }
    private var stateListener: ListenerRegistration? = null

    init {
        // Nothing is observed or started until a phone number is known.
        if (userPhoneNumber.isNotEmpty()) {
            refreshMyState()

            // A missing preference counts as running, so the service starts unless it already
            // exists or was saved as stopped.
            if (!ForegroundService.isServiceCreated() && context.getSavedFromSharedPreference(
                    SERVICES_STATE_RUNING,
                    true
                )
            ) {
                context.startMyService()
            }
        }
    }

    fun refreshMyState() {
        loading.postValue(true)
        // Each call replaces the snapshot listener, which posts again on every later change to the
        // user document until the model is cleared.
        stateListener?.remove()
        stateListener = FirebaseExt.getCurrentUserDocument(userPhoneNumber)
            .addSnapshotListener { documentSnapshot, e ->
                loading.postValue(false)
                if (e != null) {
                    myState.postValue(false)
                    return@addSnapshotListener
                }
                // A missing document or a non-boolean field reads as false.
                val driverMode: Boolean =
                    documentSnapshot?.get(FirebaseExt.USER_IS_DRIVING) as? Boolean ?: false
                myState.postValue(driverMode)
            }
    }

    override fun onCleared() {
        stateListener?.remove()
    }

    fun changeMyState() {
        loading.postValue(true)
        // The toggle starts from the local value; on success myState is not set here, and the new
        // value arrives through the snapshot listener.
        val currentState = myState.value ?: false

        val data = HashMap<String, Any>()

        data[FirebaseExt.USER_IS_DRIVING] = !currentState

        FirebaseExt.getCurrentUserDocument(userPhoneNumber)
            .set(data, SetOptions.merge())
            .addOnCompleteListener {
                loading.postValue(false)
                // On failure, reposts the value the toggle started from.
                if (!it.isSuccessful) {
                    myState.postValue(currentState)
                }
            }
    }

    /**
     * Contacts of the latest upload, kept until insertToDb finishes so the successCount setter can
     * reach them.
     */
    var contactsToUpload: List<Contact>? = null

    /**
     * Running total of committed batches, increased by each uploadToFireBase call and compared
     * against successCount.
     */
    var batchesCount = 0

    var successCount = 0
        set(value) {
            field = value
            // Every committed batch has succeeded: fetch the following statuses and save locally.
            if (value == batchesCount && value != 0) {
                contactsToUpload?.let {
                    getFollowingStatuses(it)
                    insertToDb(it)
                }
            }
        }
    /**
     * Must be assigned before getContactDiff or any upload listener runs; reading it earlier
     * throws.
     */
    lateinit var contactUploading: MutableLiveData<Boolean>

    // Syncs saved contacts with the device: removes those gone locally, adds the new ones
    fun getContactDiff() {
        viewModelScope.launch {
            contactUploading.postValue(true)

            val dbList = repository.getSavedContacts()

            context.loadContacts { error: Throwable?, contactsList: ArrayList<com.wafflecopter.multicontactpicker.RxContacts.Contact> ->
                if (error != null) {
                    contactUploading.postValue(false)
                    return@loadContacts
                }

                val contactList = contactsList.convertToContact()

                // The two calls swap receiver and argument; the first result drives removal and
                // the second drives upload.
                val removed = dbList.getDifferentsLocalAndOnline(contactList)
                val added = contactList.getDifferentsLocalAndOnline(dbList)

                removeList(removed)
                addlist(added)
            }
        }
    }

    /**
     * One Contact per phone number, formatted in E.164 with the saved country as default region.
     */
    private fun ArrayList<com.wafflecopter.multicontactpicker.RxContacts.Contact>.convertToContact(): List<Contact> {
        // The device locale's country is the fallback when none was saved.
        val savedCountry = context.getSavedFromSharedPreference(USER_COUNTRY_CODE_KEY, Locale.getDefault().country)
        // A contact with two numbers yields two Contacts sharing the same id.
        return flatMap { contact ->
            contact.phoneNumbers.map { Contact(contact.id.toString(), it.number.formatPhoneNumber(savedCountry)) }
        }
    }

    private fun removeList(listToRemove: List<Contact>) {
        listToRemove.forEach { removeContact(it) }
    }

    private fun addlist(listToAdded: List<Contact>) {
        uploadToFireBase(listToAdded)
        // No batch is committed for an empty list, so the count setter never clears the flag.
        if (listToAdded.isEmpty()) {
            contactUploading.postValue(false)
        }
    }

    /**
     * Adds this user to each contact's followers, in batches of at most 500 writes.
     */
    private fun uploadToFireBase(contacts: List<Contact>) {
        contactsToUpload = contacts
        // Every follower document gets a field named by this user's number with a null value,
        // merged so other fields stay.
        val map = hashMapOf<String, Any?>(userPhoneNumber to null)
        // E.g. 1,201 contacts give chunks of 500, 500 and 201, which makes three batches.
        val batches = contacts.chunked(500).map { chunk ->
            FirebaseExt.firestore.batch().apply {
                chunk.forEach { set(FirebaseExt.getFollowerRef(it.number), map, SetOptions.merge()) }
            }
        }
        // Counted before any commit, so successCount is compared against the full total.
        batchesCount += batches.size
        batches.forEach { it.commit().addOnCompleteListener(UploadSuccessListener(this)) }
    }

    private fun getFollowingStatuses(contacts: List<Contact>) {
        // One map for all lookups of this call; each listener adds to it and saves it whole.
        val followingMap = HashMap<String, Boolean>()
        contacts.forEach {
            FirebaseExt.contactsCollection().document(it.number).get()
                .addOnCompleteListener(FollowingStatusListener(it, followingMap))
        }
    }

    private fun removeContactFromFireBase(contact: Contact) {
        val batch = FirebaseExt.firestore.batch()
        // Deletes only this user's field; merge keeps the other followers.
        batch.set(FirebaseExt.getFollowerRef(contact.number), hashMapOf(userPhoneNumber to FieldValue.delete()), SetOptions.merge())
        batch.commit().addOnCompleteListener(ContactRemovalListener)
    }

    /**
     * Runs only from the successCount setter, after every batch has succeeded.
     */
    private fun insertToDb(contacts: List<Contact>) {
        viewModelScope.launch {
            repository.insert(contacts)
            // The flag clears only after the local insert completes.
            contactUploading.postValue(false)
            contactsToUpload = null
        }
    }

    fun removeContact(contact: Contact) {
        viewModelScope.launch {
            // The Firestore commit is not awaited, so the local row is removed whatever its
            // outcome.
            removeContactFromFireBase(contact)
            repository.removeContact(contact)
        }
    }
}
