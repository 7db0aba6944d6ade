/*
 * Room data access for the user_contacts table: bulk insert, update, delete and reads, where
 * getSavedRepos returns observable LiveData and the other methods are suspend calls for
 * coroutines.
 */
package com.jalletra.dirvercontacts.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.jalletra.dirvercontacts.model.Contact

@Dao
interface ContactsDao {
    /**
     * A contact whose primary key already exists replaces the stored row, and the result holds one
     * row id for each input item.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(favContacts: List<Contact>): List<Long>

    @Delete
    suspend fun deleteFavoriteContact(contact: Contact)

    // update contact
    @Update
    suspend fun updateContact(contact: Contact): Int

    /**
     * Room re-runs this query and emits a new list whenever the table changes.
     */
    @Query("select * from user_contacts")
    fun getSavedRepos(): LiveData<List<Contact>>

    @Query("select * from user_contacts")
    suspend fun getSavedContacts(): List<Contact>

    /**
     * Exact match on the number, the primary key; null when no row has it.
     */
    @Query("SELECT * FROM user_contacts WHERE number=:number")
    suspend fun getContactFromNumber(number: String): Contact?

    /**
     * Removes every saved contact.
     */
    @Query("delete from user_contacts")
    suspend fun deleteOldEntries()
}

const val carEmogi = "\uD83D\uDE97"
