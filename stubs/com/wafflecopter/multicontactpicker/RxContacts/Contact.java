// Replacement for MultiContactPicker's RxContacts Contact: one phone contact with all its numbers.
package com.wafflecopter.multicontactpicker.RxContacts;

import java.util.ArrayList;
import java.util.List;

public class Contact {
    private final long id;
    private final String displayName;
    private final List<PhoneNumber> phoneNumbers = new ArrayList<>();

    public Contact(long id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public long getId() { return id; }

    public String getDisplayName() { return displayName; }

    public List<PhoneNumber> getPhoneNumbers() { return phoneNumbers; }
}
