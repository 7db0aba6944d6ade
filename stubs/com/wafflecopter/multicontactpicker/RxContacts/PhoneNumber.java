// Replacement for MultiContactPicker's RxContacts PhoneNumber: one number of a contact.
package com.wafflecopter.multicontactpicker.RxContacts;

public class PhoneNumber {
    private final String number;

    public PhoneNumber(String number) { this.number = number; }

    public String getNumber() { return number; }
}
