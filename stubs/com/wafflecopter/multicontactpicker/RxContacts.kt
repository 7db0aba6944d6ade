// Replacement for MultiContactPicker's RxContacts reader: reads the phone's contacts through the
// ContentResolver (ContactsContract Contacts and CommonDataKinds.Phone) and emits one Contact per
// named contact, with all its numbers, as an RxJava 2 Observable. The app names these both as
// com.wafflecopter.multicontactpicker.RxContacts.{RxContacts, Contact} and, after importing
// com.wafflecopter.multicontactpicker.RxContacts, as RxContacts.Contact; Kotlin cannot import a
// package, so RxContacts here is a class holding the other classes, which serves both spellings.
package com.wafflecopter.multicontactpicker

import android.content.Context
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import io.reactivex.Observable

class RxContacts private constructor() {

    class PhoneNumber(val number: String)

    class Contact(val id: Long, val displayName: String) {
        val phoneNumbers: MutableList<PhoneNumber> = ArrayList()
    }

    class RxContacts private constructor() {
        companion object {
            @JvmStatic
            fun fetch(limitColumn: LimitColumn, context: Context): Observable<Contact> =
                Observable.create { emitter ->
                    val resolver = context.contentResolver
                    val byId = LinkedHashMap<Long, Contact>()
                    resolver.query(Contacts.CONTENT_URI, arrayOf(Contacts._ID, Contacts.DISPLAY_NAME),
                        null, null, Contacts._ID)?.use { c ->
                        while (c.moveToNext()) {
                            val id = c.getLong(c.getColumnIndexOrThrow(Contacts._ID))
                            val name: String? = c.getString(c.getColumnIndexOrThrow(Contacts.DISPLAY_NAME))
                            if (name != null) byId[id] = Contact(id, name)
                        }
                    }
                    resolver.query(Phone.CONTENT_URI, arrayOf(Phone.CONTACT_ID, Phone.NUMBER),
                        null, null, Phone._ID)?.use { c ->
                        while (c.moveToNext()) {
                            val contact = byId[c.getLong(c.getColumnIndexOrThrow(Phone.CONTACT_ID))]
                            val number: String? = c.getString(c.getColumnIndexOrThrow(Phone.NUMBER))
                            if (contact != null && number != null) contact.phoneNumbers.add(PhoneNumber(number))
                        }
                    }
                    for (contact in byId.values) {
                        if (emitter.isDisposed) return@create
                        emitter.onNext(contact)
                    }
                    emitter.onComplete()
                }
        }
    }
}
