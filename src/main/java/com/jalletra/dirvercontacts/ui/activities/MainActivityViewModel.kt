/*
 * Keeps the device's contacts in step with a local repository and with Firestore follower
 * documents. getContactDiff raises contactUploading, then an IO coroutine reads saved contacts,
 * loads device contacts, converts them to Contact records and diffs the two lists both ways.
 * Contacts to remove lose the user's field in their follower document and are deleted from the
 * repository. Contacts to add are written in Firestore batches. When successCount reaches
 * batchesCount, their following statuses are fetched and they are inserted into the repository,
 * which clears contactUploading.
 */
package com.jalletra.dirvercontacts.ui.activities

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.WriteBatch
import com.jalletra.dirvercontacts.repository
import com.jalletra.dirvercontacts.userPhoneNumber
import com.jalletra.dirvercontacts.data.USER_COUNTRY_CODE_KEY
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference
import com.jalletra.dirvercontacts.extention.FirebaseExt
import com.jalletra.dirvercontacts.extention.formatPhoneNumber
import com.jalletra.dirvercontacts.extention.getDifferentsLocalAndOnline
import com.jalletra.dirvercontacts.extention.loadContacts
import com.jalletra.dirvercontacts.model.Contact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.HashMap
import java.util.Locale

class MainActivityViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Number of batches created by uploadToFireBase, added to on each call.
     */
    var batchesCount = 0
    var contactsToUpload: List<Contact>? = null

    var successCount = 0

        set(value) {
            field = value
            // Fires when the successful commits equal the batches created, and zero is excluded so
            // the starting state never triggers it. For example, 1200 contacts give 3 batches, so
            // the third successful commit starts the follow-up work.
            if (value == batchesCount && value != 0) {
                if (contactsToUpload != null) {
                    getFollowingStatuses(contactsToUpload!!)
                    insertToDb(contactsToUpload!!)
                }
            }
        }

    /**
     * Stays true while a sync runs. It is cleared on a load error, an empty add list, a failed
     * commit, or after the repository insert.
     */
    val contactUploading = MutableLiveData<Boolean>(false)

    private val context by lazy {
        getApplication<Application>().applicationContext
    }

    fun getContactDiff() {
        // Uses value rather than postValue, so this must be called on the main thread.
        contactUploading.value = true
        syncContactDiff()
    }


    private fun syncContactDiff() = viewModelScope.launch(Dispatchers.IO) {

        val dbList = repository.getSavedContacts()
        context.loadContacts { error, contactsList ->
            if (error != null) {
                contactUploading.postValue(false)
                return@loadContacts
            }
            val list = convertToContact(contactsList)
            // The saved list diffed against the device list gives contacts to remove, and the
            // reverse gives contacts to add.
            val listToRemove = dbList.getDifferentsLocalAndOnline(list)
            val listToAdded = list.getDifferentsLocalAndOnline(dbList)
            removeList(listToRemove)
            addlist(listToAdded)
        }
    }

    private fun addlist(listToAdded: List<Contact>) {
        // Also called with an empty list, which creates no batch and no commit, so the check below
        // is what clears the flag.
        uploadToFireBase(listToAdded)

        if (listToAdded.isEmpty()) {
            contactUploading.postValue(false)
        }
    }

    /**
     * Reads each contact's document and, if it has the driving field, merges number to status into
     * the user's following document. The map is shared across callbacks, so each write carries
     * every status collected so far.
     */
    private fun getFollowingStatuses(contactsToUpload: List<Contact>) {
        this.contactsToUpload = contactsToUpload
        val map = HashMap<String, Any?>()

        contactsToUpload.forEach { contact ->
            FirebaseExt.contactsCollection().document(contact.number).get().addOnCompleteListener {
                if (it.isSuccessful && it.result != null) {
                    it.result?.let { documentSnapshot ->
                        if (documentSnapshot.contains(FirebaseExt.USER_IS_DRIVING)) {
                            val status = documentSnapshot.getBoolean(FirebaseExt.USER_IS_DRIVING) ?: false
                            run {
                                map[contact.number] = status
                                FirebaseExt.getFollowingRef(userPhoneNumber)
                                    .set(map, SetOptions.merge()).addOnCompleteListener { }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun uploadToFireBase(contacts: List<Contact>) {
        this.contactsToUpload = contacts
        val currentBatch = mutableListOf<WriteBatch>()

        val map = HashMap<String, Any?>()
        // Each contact's follower document gets the user's number merged in with a null value.
        map[userPhoneNumber] = null
        // Starts at -1 so index 0 opens batch 0, and index 500 opens batch 1.
        var batchIteration = -1
        contacts.forEachIndexed { index, contact ->
            // start a new batch every 500 writes
            if (index % 500 == 0) {
                currentBatch.add(FirebaseExt.firestore.batch())
                batchIteration++
            }
            val contactedFollower = FirebaseExt.getFollowerRef(contact.number)

            currentBatch[batchIteration].set(
                contactedFollower, map, SetOptions.merge()
            )
        }
        batchesCount += currentBatch.size
        currentBatch.forEach {
            it.commit().addOnCompleteListener {
                if (it.isSuccessful) {
                    // Goes through the setter, which may start the follow-up work.
                    successCount++
                } else contactUploading.postValue(false)
            }
        }
    }

    private fun insertToDb(contacts: List<Contact>) = viewModelScope.launch(Dispatchers.IO) {
        repository.insert(contacts)
        contactUploading.postValue(false)
        // Reset after the insert so the setter's null check skips it until the next upload sets it
        // again.
        contactsToUpload = null
    }

    private fun removeList(listToRemove: List<Contact>) {
        listToRemove.forEach {
            removeContact(it)
        }
    }

    /**
     * Each phone number of each picked contact becomes one Contact with that contact's id, so two
     * numbers give two entries. Numbers are formatted with the saved country code, falling back to
     * the locale country.
     */
    fun convertToContact(contacts: ArrayList<com.wafflecopter.multicontactpicker.RxContacts.Contact>): List<Contact> {
        val sysCountry = Locale.getDefault().country
        val savedCountry = context.getSavedFromSharedPreference(USER_COUNTRY_CODE_KEY, sysCountry)
        val list = arrayListOf<Contact>()
        if (contacts.size > 0) {
            contacts.forEach { contact ->

                contact.phoneNumbers.forEach { phoneNumber ->

                    val cleanNumber = phoneNumber.number.formatPhoneNumber(savedCountry)
                    list += Contact(contact.id.toString(), cleanNumber)
                }
            }
        }
        return list
    }

    private fun removeContactFromFireBase(contact: Contact) {
        val currentBatch = FirebaseExt.firestore.batch()
        val map = HashMap<String, Any?>()
        // In a merge set, FieldValue.delete removes only the user's field from the follower
        // document.
        map[userPhoneNumber] = FieldValue.delete()
        currentBatch.set(FirebaseExt.getFollowerRef(contact.number), map, SetOptions.merge())
        currentBatch.commit().addOnCompleteListener {
            if (it.isSuccessful)
                Log.d("", "")
        }
    }

    /**
     * The Firestore commit is started without waiting for it, and the repository removal runs on
     * IO.
     */
    private fun removeContact(contact: Contact) = viewModelScope.launch(Dispatchers.IO) {
        removeContactFromFireBase(contact)
        repository.removeContact(contact)
    }

}
