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
     * On a primary key clash, the old row is replaced. One row id is returned per list element.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(favContacts: List<Contact>): List<Long>

    @Delete
    suspend fun deleteFavoriteContact(contact: Contact)

    // update contact
    @Update
    suspend fun updateContact(contact: Contact): Int

    @Query("Select * from contacts ORDER BY contact_name")
    fun getSavedRepos(): LiveData<List<Contact>>

    @Query("Select * from contacts")
    suspend fun getSavedContacts(): List<Contact>

    /**
     * Substring match on the phone. An empty number matches every row, and only the first row
     * found is returned.
     */
    @Query("Select * from contacts Where contact_phone Like '%' || :number || '%' LIMIT 1")
    suspend fun getContactFromNumber(number: String): Contact

    /**
     * Keeps only rows whose added_from_db is nonzero.
     */
    @Query("DELETE FROM contacts WHERE added_from_db = 0")
    suspend fun deleteOldEntries()
}

/**
 * Written as a UTF-16 surrogate pair, so its length is 2.
 */
const val carEmogi = "\uD83D\uDE97"
