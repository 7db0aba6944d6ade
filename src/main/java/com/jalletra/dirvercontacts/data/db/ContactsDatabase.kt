package com.jalletra.dirvercontacts.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.jalletra.dirvercontacts.model.Contact

/*
***get instance of db in one line like: ContactsDatabase.getDatabase(this)
***get dao instance like: ContactsDatabase.getDatabase(this).contactsDao()
 */
@Database(entities = [Contact::class], version = 1, exportSchema = false)
@TypeConverters(StringListConverter::class)
abstract class ContactsDatabase : RoomDatabase() {

    abstract fun contactsDao(): ContactsDao

    companion object {
        @Volatile
        private var INSTANCE: ContactsDatabase? = null

        /**
         * Uses applicationContext so the shared instance never holds an Activity.
         */
        fun getDatabase(context: Context): ContactsDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                // The file name is fixed. Changing it opens a new, empty database.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    ContactsDatabase::class.java,
                    "contacts_database"
                ).build()
                INSTANCE = instance
                instance
            }
        }
    }
}
