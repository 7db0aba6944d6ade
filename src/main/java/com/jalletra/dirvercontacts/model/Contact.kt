/*
 * Holds a contact's id and phone number, both defaulting to empty.
 */
package com.jalletra.dirvercontacts.model

data class Contact (
        var id : String = "",
        var number : String = ""
)
