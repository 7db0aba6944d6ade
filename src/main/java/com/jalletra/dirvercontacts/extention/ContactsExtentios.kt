/*
 * Reads the device's contacts through RxContacts, changes a contact's name suffix in the system
 * contacts provider, saves a contact to the local Room DAO, and checks and formats phone numbers
 * with libphonenumber. Both RxContacts readers fetch on a new thread, switch to the main thread,
 * and collect matching items into a list. They report only once, through the callback, when the
 * stream ends. The name update runs a one-operation batch against ContactsContract.Data. It then
 * keeps ForegroundService's set of driving contacts and the Firebase edit count in step with that
 * change.
 */
package com.jalletra.dirvercontacts.extention

import android.annotation.SuppressLint
import android.content.ContentProviderOperation
import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import android.util.Log

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.jalletra.dirvercontacts.userPhoneNumber
import com.jalletra.dirvercontacts.data.db.ContactsDao
import com.jalletra.dirvercontacts.data.db.ContactsDatabase
import com.jalletra.dirvercontacts.data.db.carEmogi
import com.jalletra.dirvercontacts.services.ForegroundService
import com.wafflecopter.multicontactpicker.LimitColumn
import com.wafflecopter.multicontactpicker.RxContacts.Contact
import com.wafflecopter.multicontactpicker.RxContacts.RxContacts

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@SuppressLint("CheckResult")
fun Context.loadContacts(onContactLoaded: ((Throwable?, ArrayList<Contact>) -> Unit)) {
            // Rows with a null display name are filtered out before they get here, so the
            // case-insensitive compareTo below never receives null.
            val contactList = arrayListOf<Contact>()
            RxContacts.fetch(LimitColumn.NONE, this)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                }.filter { contact -> contact.displayName != null }.subscribe(object :
                    Observer<Contact> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(contact: Contact) {
                        contactList.add(contact)
                        // The list is sorted again after every item, so it is always in name
                        // order, including the partial list handed over on error.
                        contactList.sortWith(Comparator { p0, p1 ->
                            p0.displayName.compareTo(p1.displayName, true)
                        })
                    }

                    override fun onError(e: Throwable) {
                        // On failure the callback gets the throwable together with whatever
                        // contacts were collected before the error.
                        onContactLoaded.invoke(e, contactList)
                    }

                    override fun onComplete() {
                        onContactLoaded.invoke(null, contactList)
                    }
                })
        }

@SuppressLint("CheckResult")
fun Context.contactDetails(savedContact: com.jalletra.dirvercontacts.model.Contact, onContactLoaded: ((Contact?) -> Unit)) {
    var contactList = arrayListOf<Contact>()
    // Matches on the string form of the RxContacts id against the saved model's id, so the two
    // must use the same textual format.
    RxContacts.fetch(LimitColumn.NONE, this)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe {
        }.filter { contact -> contact.id.toString() == savedContact.id }.subscribe(object :
            Observer<Contact> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(contact: Contact) {
                contactList.add(contact)
                contactList.sortWith(Comparator { p0, p1 ->
                    p0.displayName.compareTo(p1.displayName, true)
                })
            }

            override fun onError(e: Throwable) {
                onContactLoaded.invoke(null)
            }

            override fun onComplete() {
                // Gives the first match, or null when nothing matched; errors also produce null,
                // so callers cannot tell a failure from a missing contact.
                onContactLoaded.invoke(if (contactList.isNotEmpty()) contactList[0] else null)
            }
        })

}

/**
 * The where clause in updateContactName uses only indices 0 and 2, the MIME type and the contact
 * id.
 */
private val DATA_COLS = arrayOf(
    ContactsContract.Data.MIMETYPE,
    ContactsContract.CommonDataKinds.Contactables.DATA,
    ContactsContract.Data.CONTACT_ID
)

fun List<com.jalletra.dirvercontacts.model.Contact>.getDifferentsLocalAndOnline(mobile: List<com.jalletra.dirvercontacts.model.Contact>): List<com.jalletra.dirvercontacts.model.Contact> {

    // Keeps entries of this list with no equal entry in mobile, according to the model's equals.
    // Duplicates collapse and first-seen order is kept.
    return toSet().subtract(mobile).toList()


}

fun Context.updateContactName(contact: com.jalletra.dirvercontacts.model.Contact, isDriving: Boolean) {
    // Builds a selection of the form "mimetype = '<structured name type>' AND contact_id = ?". The
    // update therefore touches only the structured-name data rows of the given contact.
    val where = String.format(
        "%s = '%s' AND %s = ?",
        DATA_COLS[0], ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
        DATA_COLS[2]
    )
    val requestData = arrayOf(
        contact.id
    )
    val ops = arrayListOf<ContentProviderOperation>()
    // A car emoji in the name suffix marks the contact as driving
    ops.add(
        ContentProviderOperation
            .newUpdate(ContactsContract.Data.CONTENT_URI)
            .withSelection(where, requestData)
            .withValue( ContactsContract.CommonDataKinds.StructuredName.SUFFIX, if (isDriving) carEmogi else "")
            .build()
    )

    // ForegroundService is updated once per result, which is once here because there is a single
    // operation. The Firebase count is bumped after that. If applyBatch throws, the exception is
    // printed and swallowed, so neither of them changes.
    try {
        val res = contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        res.forEach {
            if (isDriving){
                ForegroundService.addDrivingContact(contact)
            }else{
                ForegroundService.removeDrivingContact(contact)
            }
        }
        FirebaseExt.updateEditContactCount(userPhoneNumber)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Context.updateDatabase(contact: com.jalletra.dirvercontacts.model.Contact) {


    update(contact, ContactsDatabase.getDatabase(this).contactsDao())


}

/**
 * Launches in GlobalScope on the IO dispatcher, so the work outlives any screen. The returned Job
 * is the only way to wait for it or cancel it.
 */
fun update(contact: com.jalletra.dirvercontacts.model.Contact,  dao: ContactsDao): Job = GlobalScope.launch(Dispatchers.IO) {

    Log.e("update contact ", dao.updateContact(contact).toString())

}

/**
 * Returns the CONTACT_ID of the first phone row whose NUMBER equals the given string exactly, or
 * null when the query gives no cursor or no rows.
 */
fun getContactId(context: Context, number: String): String? {
    var cursor: Cursor? = null
    val projection = arrayOf(
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        ContactsContract.CommonDataKinds.Phone.NUMBER
    )
    try {
        cursor = context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            projection,
            ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
            arrayOf(number),
            null
        )
        if ((cursor == null) || (cursor.count == 0)) return null
        cursor.moveToFirst()
        val columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
        val contact_id = cursor.getString(columnIndex)
        cursor.close()
        return contact_id
    } finally {
        // Closes the cursor on the early return and when an exception is thrown; the normal path
        // has already closed it.
        if (cursor != null && !cursor.isClosed) cursor.close()
    }
}

/**
 * defaultRegion is used only for numbers written without a country code. An empty string or any
 * parse failure gives false.
 */
fun String.validatePhoneNumber(defaultRegion: String = "US"): Boolean {
    if (this.isEmpty()) return false
    return try {
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        val phoneNumber = phoneNumberUtil.parse(this, defaultRegion)
        phoneNumberUtil.isValidNumber(phoneNumber)  // Checks if the number is valid
    } catch (e: Exception) {
        false
    }
}

fun String.formatPhoneNumber(defaultRegion: String = "US"): String {
    if (this.isEmpty()) return this
    return try {
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        val phoneNumber = phoneNumberUtil.parse(this, defaultRegion)
        // For example, "(202) 555-0123" with region US becomes "+12025550123". If parsing fails,
        // the input comes back unchanged.
        phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
    } catch (e: Exception) {
        this
    }
}
