// Stand-in for the device's contacts provider (ContactsContract, absent under Robolectric): an
// in-memory SQLite ContentProvider, registered by tests and the start command under
// ContactsContract.AUTHORITY. Tables use the ContactsContract column names, so the app's selections
// run as given. It answers Contacts, Data, Phone (data/phones) and PhoneLookup queries (PhoneLookup
// matches numbers by their digits and ignores any extra selection), Data updates (applyBatch),
// inserts into RawContacts/Data and deletes of Contacts/<id> or RawContacts/<id>.
// A display name is the name row's data1, then " " and its suffix (StructuredName.SUFFIX, data6) if set,
// or, without a name row, the contact's first number (as on a phone).
package contactsstore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Raw contacts and contacts share one table, so raw_contact_id always equals contact_id, unlike
 * Android, which aggregates raw contacts into contacts.
 */
public class ContactsStoreProvider extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT = 2, RAW = 3, RAW_ONE = 4, DATA = 5, PHONES = 6, LOOKUP = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String[] DATA_COLUMNS = {"mimetype", "data1", "data2", "data3", "data4", "data5", "data6"};
    private static final String PHONE_ROWS = "mimetype='" + Phone.CONTENT_ITEM_TYPE + "'";

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT);
        MATCHER.addURI(a, "raw_contacts", RAW);
        MATCHER.addURI(a, "raw_contacts/#", RAW_ONE);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "phone_lookup/*", LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, photo_uri TEXT)");
                d.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT)");
                d.execSQL("CREATE VIEW cv AS SELECT c._id AS _id, c.photo_uri AS photo_uri,"
                        + " COALESCE((SELECT n.data1 || CASE WHEN IFNULL(n.data6, '') = '' THEN '' ELSE ' ' || n.data6 END"
                        + " FROM data n WHERE n.contact_id = c._id AND n.mimetype = '"
                        + StructuredName.CONTENT_ITEM_TYPE + "' LIMIT 1), (SELECT p.data1 FROM data p"
                        + " WHERE p.contact_id = c._id AND p." + PHONE_ROWS + " ORDER BY p._id LIMIT 1)) AS display_name,"
                        + " EXISTS(SELECT 1 FROM data p WHERE p.contact_id = c._id AND p." + PHONE_ROWS
                        + ") AS has_phone_number FROM contacts c");
                d.execSQL("CREATE VIEW dv AS SELECT d._id AS _id, d.contact_id AS contact_id,"
                        + " d.contact_id AS raw_contact_id, d.mimetype AS mimetype, d.data1 AS data1,"
                        + " d.data2 AS data2, d.data3 AS data3, d.data4 AS data4, d.data5 AS data5, d.data6 AS data6,"
                        + " cv.display_name AS display_name, cv.photo_uri AS photo_uri,"
                        + " replace(replace(replace(replace(replace(replace(d.data1, ' ', ''), '-', ''),"
                        + " '(', ''), ')', ''), '+', ''), '.', '') AS digits"
                        + " FROM data d JOIN cv ON cv._id = d.contact_id");
                d.execSQL("CREATE VIEW lv AS SELECT contact_id AS _id, display_name, photo_uri,"
                        + " data1 AS number, data1, digits FROM dv WHERE " + PHONE_ROWS);
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int from, int to) {}
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("cv", projection, selection, args, null, null, sortOrder);
            case DATA:
                return db.query("dv", projection, selection, args, null, null, sortOrder);
            case PHONES:
                return db.query("dv", projection, and(PHONE_ROWS, selection), args, null, null, sortOrder);
            case LOOKUP:
                String digits = uri.getPathSegments().get(1).replaceAll("[^0-9]", "");
                // Every digit must be equal here, while Android's lookup also matches numbers that
                // differ in country code or share only their trailing digits.
                return db.query("lv", projection, "digits = ?", new String[] {digits}, null, null, sortOrder);
            // Queries on contacts/<id> or raw contacts fall through to this and throw, where
            // Android answers them.
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        // Inserts into Contacts are accepted here, while Android rejects them and creates contacts
        // only through raw contacts.
        if (match == RAW || match == CONTACTS) {
            ContentValues row = new ContentValues();
            if (values != null && values.containsKey("photo_uri")) row.put("photo_uri", values.getAsString("photo_uri"));
            return ContentUris.withAppendedId(uri, db.insertOrThrow("contacts", "photo_uri", row));
        }
        if (match == DATA || match == PHONES) {
            ContentValues row = new ContentValues();
            Long contact = values.getAsLong(values.containsKey("raw_contact_id") ? "raw_contact_id" : "contact_id");
            row.put("contact_id", contact);
            // Only mimetype and data1 to data6 are kept, so other data columns such as data7 to
            // data15 are dropped silently.
            for (String column : DATA_COLUMNS) {
                if (values.containsKey(column)) row.put(column, values.getAsString(column));
            }
            if (match == PHONES) row.put("mimetype", Phone.CONTENT_ITEM_TYPE);
            return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insertOrThrow("data", null, row));
        }
        throw new IllegalArgumentException("Cannot insert into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int match = MATCHER.match(uri);
        if (match != DATA && match != PHONES) throw new IllegalArgumentException("Cannot update " + uri);
        return db.update("data", values, match == PHONES ? and(PHONE_ROWS, selection) : selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        switch (MATCHER.match(uri)) {
            case CONTACT:
            case RAW_ONE:
                String id = String.valueOf(ContentUris.parseId(uri));
                db.delete("data", "contact_id = ?", new String[] {id});
                return db.delete("contacts", "_id = ?", new String[] {id});
            case DATA:
                return db.delete("data", selection, args);
            default:
                throw new IllegalArgumentException("Cannot delete " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Android answers with MIME types, while this returns null for every uri.
        return null;
    }

    private static String and(String a, String b) {
        return b == null || b.isEmpty() ? a : a + " AND (" + b + ")";
    }

    /** Adds a contact with a display name and its numbers; returns the contact id. */
    public static long addContact(ContentResolver resolver, String name, String... numbers) {
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        for (String number : numbers) {
            row = new ContentValues();
            row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            row.put(Phone.NUMBER, number);
            resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        }
        return id;
    }

    /** Removes a contact and all its rows. */
    public static void removeContact(ContentResolver resolver, long id) {
        resolver.delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), null, null);
    }
}
