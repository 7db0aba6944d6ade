/*
 * Builds the Room database that holds the single user_contacts table. createOpenHelper sets up a
 * RoomOpenHelper delegate that creates, drops, validates and opens the schema, then asks the
 * configured factory for the SQLite helper. The invalidation tracker watches user_contacts, which
 * is what lets the DAO's LiveData query again. contactsDao lazily creates one ContactsDao_Impl per
 * database and gives the same instance to every caller.
 */
package com.jalletra.dirvercontacts.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ContactsDatabase_Impl extends ContactsDatabase {
    /**
     * volatile so that the unlocked first check in contactsDao sees a fully published instance.
     */
    private volatile ContactsDao _contactsDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1; RoomOpenHelper checks the two hash strings passed after the delegate
        // against the stored identity hash to detect a schema mismatch.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // number is the primary key, so there is at most one row per number; neither
                // column accepts NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `user_contacts` (`id` TEXT NOT NULL, `number` TEXT NOT NULL, PRIMARY KEY(`number`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the schema identity in Room's master table so that a later open can tell
                // whether the schema matches.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1b430c002b40a9c6e04dd4da84578922')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs on a destructive migration; each registered callback is told once the table
                // is gone.
                _db.execSQL("DROP TABLE IF EXISTS `user_contacts`");
                if (ContactsDatabase_Impl.this.mCallbacks != null) {
                    int _size = ContactsDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ContactsDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (ContactsDatabase_Impl.this.mCallbacks != null) {
                    int _size = ContactsDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ContactsDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The opened handle is stored and the invalidation tracker is set up before the
                // user callbacks run, so those callbacks can already use the database.
                ContactsDatabase_Impl.this.mDatabase = _db;
                ContactsDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (ContactsDatabase_Impl.this.mCallbacks != null) {
                    int _size = ContactsDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ContactsDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected shape of the table; TableInfo.read loads the real shape, and a mismatch
                // fails with both shapes printed in the message.
                Map<String, TableInfo.Column> _columnsUser_contacts = new HashMap<>(2);
                _columnsUser_contacts.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, 1));
                // Primary-key position 1 on number matches PRIMARY KEY(`number`); id has 0,
                // meaning it is not part of the key.
                _columnsUser_contacts.put("number", new TableInfo.Column("number", "TEXT", true, 1, null, 1));
                Set<TableInfo.ForeignKey> _foreignKeysUser_contacts = new HashSet<>(0);
                Set<TableInfo.Index> _indicesUser_contacts = new HashSet<>(0);
                TableInfo _infoUser_contacts = new TableInfo("user_contacts", _columnsUser_contacts, _foreignKeysUser_contacts, _indicesUser_contacts);
                TableInfo _existingUser_contacts = TableInfo.read(_db, "user_contacts");
                if (!_infoUser_contacts.equals(_existingUser_contacts)) {
                    return new RoomOpenHelper.ValidationResult(false, "user_contacts(com.jalletra.dirvercontacts.model.Contact).\n Expected:\n" + _infoUser_contacts + "\n Found:\n" + _existingUser_contacts);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1b430c002b40a9c6e04dd4da84578922", "7d5a5453822996a73d1d49f8989bf468");
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_contacts");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `user_contacts`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run after the transaction ends; VACUUM is skipped while a
            // transaction is still open, because SQLite will not vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ContactsDao contactsDao() {
        if (this._contactsDao != null) {
            return this._contactsDao;
        }
        // The second check under the lock stops two threads that both saw null from creating two
        // DAOs.
        synchronized (this) {
            if (this._contactsDao == null) {
                this._contactsDao = new ContactsDao_Impl(this);
            }
            return this._contactsDao;
        }
    }
}
