/*
 * Stores and reads Contact rows (an id string and a number string) in the user_contacts table
 * through Room. The constructor builds one reusable statement adapter for each write. Each
 * suspend-style method wraps its work in a Callable and hands it to CoroutinesRoom.execute, which
 * runs it against the shared RoomDatabase and resumes the given Continuation with the result.
 * Writes sit between beginTransaction and endTransaction, so an exception skips
 * setTransactionSuccessful and nothing is committed. Reads turn each cursor row into a new
 * Contact, and one read returns LiveData that runs the query again whenever the table is reported
 * as changed.
 */
package com.jalletra.dirvercontacts.data.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalletra.dirvercontacts.model.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ContactsDao_Impl implements ContactsDao {
    /**
     * Shared database that every adapter and query runs against; it also supplies the invalidation
     * tracker used by getSavedRepos.
     */
    private final RoomDatabase __db;
    private final EntityDeletionOrUpdateAdapter<Contact> __deletionAdapterOfContact;
    private final EntityInsertionAdapter<Contact> __insertionAdapterOfContact;
    /**
     * Statement that empties the whole table; it is acquired and released on each call instead of
     * being built again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldEntries;
    private final EntityDeletionOrUpdateAdapter<Contact> __updateAdapterOfContact;

    public ContactsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Binds id to the first placeholder and number to the second, matching the column order in
        // the INSERT; a null getter value is bound as SQL NULL, which the table's NOT NULL columns
        // reject.
        this.__insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Contact value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
                if (value.getNumber() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getNumber());
                }
            }

            @Override
            public String createQuery() {
                // Because number is the primary key, inserting a contact whose number already
                // exists replaces that row instead of failing, so the old id is overwritten.
                return "INSERT OR REPLACE INTO `user_contacts` (`id`,`number`) VALUES (?,?)";
            }
        };
        this.__deletionAdapterOfContact = new EntityDeletionOrUpdateAdapter<Contact>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Contact value) {
                // Only the number is bound, so a delete matches by number alone and ignores the
                // id.
                if (value.getNumber() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getNumber());
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `user_contacts` WHERE `number` = ?";
            }
        };
        this.__updateAdapterOfContact = new EntityDeletionOrUpdateAdapter<Contact>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Contact value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
                if (value.getNumber() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getNumber());
                }
                // The third placeholder is the WHERE key and takes the same number as the SET, so
                // an update can change the id of the row with that number but never moves a row to
                // another number; e.g. Contact("b","555") sets id to "b" on the row whose number
                // is "555".
                if (value.getNumber() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getNumber());
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT stops this statement on a constraint failure; handle returns how many
                // rows changed, 0 when no row has the number.
                return "UPDATE OR ABORT `user_contacts` SET `id` = ?,`number` = ? WHERE `number` = ?";
            }
        };
        this.__preparedStmtOfDeleteOldEntries = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "delete from user_contacts";
            }
        };
    }

    @Override
    public Object insert(final List<Contact> list, Continuation<? super List<Long>> continuation) {
        // The true flag tells CoroutinesRoom that this work is transactional.
        return CoroutinesRoom.execute(this.__db, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                ContactsDao_Impl.this.__db.beginTransaction();
                try {
                    // Returns one row id per contact, in list order.
                    List<Long> result = ContactsDao_Impl.this.__insertionAdapterOfContact.insertAndReturnIdsList(list);
                    ContactsDao_Impl.this.__db.setTransactionSuccessful();
                    return result;
                } finally {
                    ContactsDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteFavoriteContact(final Contact contact, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                ContactsDao_Impl.this.__db.beginTransaction();
                try {
                    // Deletes the row that matches the contact's number; no matching row is not an
                    // error.
                    ContactsDao_Impl.this.__deletionAdapterOfContact.handle(contact);
                    ContactsDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ContactsDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateContact(final Contact contact, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                ContactsDao_Impl.this.__db.beginTransaction();
                try {
                    // Count of updated rows, returned to the caller as the Integer result.
                    int result = ContactsDao_Impl.this.__updateAdapterOfContact.handle(contact);
                    ContactsDao_Impl.this.__db.setTransactionSuccessful();
                    return result;
                } finally {
                    ContactsDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteOldEntries(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The shared statement is acquired before the transaction and released in finally
                // after it ends, so it goes back for reuse even when the delete throws.
                SupportSQLiteStatement _stmt = ContactsDao_Impl.this.__preparedStmtOfDeleteOldEntries.acquire();
                ContactsDao_Impl.this.__db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    ContactsDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ContactsDao_Impl.this.__db.endTransaction();
                    ContactsDao_Impl.this.__preparedStmtOfDeleteOldEntries.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<List<Contact>> getSavedRepos() {
        // Acquired once and reused for every run of the query, so it is released only in finalize
        // below and not after each run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from user_contacts", 0);
        // The false flag means the query runs outside a transaction; the Callable runs again each
        // time user_contacts is invalidated while the LiveData is observed.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"user_contacts"}, false, new Callable<List<Contact>>() {
            @Override
            public List<Contact> call() throws Exception {
                Cursor _cursor = DBUtil.query(ContactsDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
                    // getCount sizes the list exactly; an empty table gives an empty list, not
                    // null.
                    List<Contact> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpId = _cursor.getString(_cursorIndexOfId);
                        String _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
                        _result.add(new Contact(_tmpId, _tmpNumber));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Object getSavedContacts(Continuation<? super List<Contact>> continuation) {
        // A new statement for each call, released in finally after its single run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from user_contacts", 0);
        return CoroutinesRoom.execute(this.__db, false, new Callable<List<Contact>>() {
            @Override
            public List<Contact> call() throws Exception {
                Cursor _cursor = DBUtil.query(ContactsDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
                    List<Contact> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpId = _cursor.getString(_cursorIndexOfId);
                        String _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
                        _result.add(new Contact(_tmpId, _tmpNumber));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getContactFromNumber(String number, Continuation<? super Contact> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user_contacts WHERE number=?", 1);
        // A null number is bound as SQL NULL, and number = NULL matches no row, so the result is
        // then null.
        if (number == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, number);
        }
        return CoroutinesRoom.execute(this.__db, false, new Callable<Contact>() {
            @Override
            public Contact call() throws Exception {
                Contact _result = null;
                Cursor _cursor = DBUtil.query(ContactsDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
                    // Only the first row is mapped, and with number as primary key there is at
                    // most one; when there is no row, _result stays null and the caller is resumed
                    // with null.
                    if (_cursor.moveToFirst()) {
                        String _tmpId = _cursor.getString(_cursorIndexOfId);
                        String _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
                        _result = new Contact(_tmpId, _tmpNumber);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
