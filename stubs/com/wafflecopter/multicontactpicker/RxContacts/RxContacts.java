// Replacement for MultiContactPicker's RxContacts reader: reads the phone's contacts through the
// ContentResolver (ContactsContract Contacts and CommonDataKinds.Phone) and emits one Contact per
// contact, with all its numbers, as an RxJava 2 Observable.
package com.wafflecopter.multicontactpicker.RxContacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import com.wafflecopter.multicontactpicker.LimitColumn;
import io.reactivex.Observable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads only contact ids, display names and phone numbers, while the library also fills emails and
 * photos.
 */
public class RxContacts {
    private RxContacts() {}

    /**
     * limitColumn is ignored here, while the library filters contacts by it.
     */
    public static Observable<Contact> fetch(LimitColumn limitColumn, Context context) {
        return Observable.create(emitter -> {
            ContentResolver resolver = context.getContentResolver();
            Map<Long, Contact> byId = new LinkedHashMap<>();
            try (Cursor c = resolver.query(Contacts.CONTENT_URI,
                    new String[] {Contacts._ID, Contacts.DISPLAY_NAME}, null, null, Contacts._ID)) {
                while (c != null && c.moveToNext()) {
                    long id = c.getLong(c.getColumnIndexOrThrow(Contacts._ID));
                    byId.put(id, new Contact(id, c.getString(c.getColumnIndexOrThrow(Contacts.DISPLAY_NAME))));
                }
            }
            try (Cursor c = resolver.query(Phone.CONTENT_URI,
                    new String[] {Phone.CONTACT_ID, Phone.NUMBER}, null, null, Phone._ID)) {
                while (c != null && c.moveToNext()) {
                    Contact contact = byId.get(c.getLong(c.getColumnIndexOrThrow(Phone.CONTACT_ID)));
                    String number = c.getString(c.getColumnIndexOrThrow(Phone.NUMBER));
                    if (contact != null && number != null) contact.getPhoneNumbers().add(new PhoneNumber(number));
                }
            }
            for (Contact contact : byId.values()) {
                if (emitter.isDisposed()) return;
                emitter.onNext(contact);
            }
            emitter.onComplete();
        });
    }
}
