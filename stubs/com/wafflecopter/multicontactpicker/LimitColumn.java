// Replacement for MultiContactPicker's LimitColumn: which contacts RxContacts.fetch returns (NONE: all).
package com.wafflecopter.multicontactpicker;

public enum LimitColumn {
    NONE
}
