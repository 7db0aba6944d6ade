package com.jalletra.dirvercontacts.data.repo

import com.jalletra.dirvercontacts.contactsDao
import com.jalletra.dirvercontacts.model.Contact

/**
 * The saved contacts, kept in the Room database through the shared contactsDao.
 */
class ContactsRepo {

    suspend fun getSavedContacts(): List<Contact> = contactsDao.getSavedContacts()

    suspend fun insert(list: List<Contact>) = contactsDao.insert(list)

    suspend fun removeContact(contact: Contact) = contactsDao.deleteFavoriteContact(contact)

    /**
     * Null when no saved contact has exactly this number.
     */
    suspend fun getContactFromPhone(number: String): Contact? = contactsDao.getContactFromNumber(number)
}
