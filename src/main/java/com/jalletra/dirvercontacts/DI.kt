/*
 * Shared objects created on first use: a phone number cached from preferences through
 * App.instance, the API service, the Room DAO from the database singleton, and the repository.
 */
package com.jalletra.dirvercontacts

import com.jalletra.dirvercontacts.data.USER_PHONE_KEY
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference
import com.jalletra.dirvercontacts.data.db.ContactsDao
import com.jalletra.dirvercontacts.data.db.ContactsDatabase
import com.jalletra.dirvercontacts.data.network.ApiService
import com.jalletra.dirvercontacts.data.repo.ContactsRepo

private var number = ""
val userPhoneNumber: String
    get() {
        // An empty result is not cached, so preferences are read again on each access until a
        // number is saved.
        if (number == "") {
            number = App.instance.getSavedFromSharedPreference(USER_PHONE_KEY, "")
        }
        return number
    }

val api: ApiService by lazy { ApiService.invoke() }
val contactsDao: ContactsDao by lazy { ContactsDatabase.getDatabase(App.instance).contactsDao() }
val repository: ContactsRepo by lazy { ContactsRepo() }
