/*
 * Runs a Robolectric content provider over an in-memory SQLite database that holds tables for the
 * call log, raw contacts and contact data. Each CRUD method maps a URI's last path segment to a
 * table. Reads of data are the exception: they go through a view that adds each row's contact
 * name. Tests call install first, which registers the provider under the contacts and call log
 * authorities. They then fill it with addContact and addCall through the application's
 * ContentResolver.
 */
package com.tormeria;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.format.DateUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The phone's contacts and call log: one SQLite database behind both authorities. */
public class FakePhone extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, which starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table calls(_id integer primary key, number, name, type integer, date integer, duration integer)");
        db.execSQL("create table raw_contacts(_id integer primary key, display_name)");
        // data2 holds the phone type. data4 is the column ContactsContract uses for a phone's
        // normalized number, and addContact leaves it null.
        db.execSQL("create table data(_id integer primary key, raw_contact_id integer, mimetype, data1, data2, data4)");
        // as on a phone: a raw contact takes its name row's name, and its data goes with it
        db.execSQL("create trigger named after insert on data when new.mimetype = 'vnd.android.cursor.item/name'"
                + " begin update raw_contacts set display_name = new.data1 where _id = new.raw_contact_id; end");
        // The inner join drops data rows whose raw contact is missing. The left join supplies the
        // name row's data1 as display_name, so a raw contact with two name rows would show each
        // data row twice. contact_id simply repeats raw_contact_id.
        db.execSQL("create view data_v as select d.*, n.data1 display_name, d.raw_contact_id contact_id,"
                + " 0 photo_id from data d join raw_contacts r on r._id = d.raw_contact_id"
                + " left join data n on n.raw_contact_id = d.raw_contact_id"
                + " and n.mimetype = 'vnd.android.cursor.item/name'");
        // Phone.CONTENT_URI ends in the segment phones, so phone lookups land on this view.
        db.execSQL("create view phones as select * from data_v where mimetype = 'vnd.android.cursor.item/phone_v2'");
        return true;
    }

    /**
     * Only collection URIs work: a URI ending in an id, such as calls/5, names a table 5. Reads of
     * data use data_v for its name columns, while writes need the real table because a view
     * without triggers cannot be written.
     */
    private static String table(Uri uri, boolean read) {
        String last = uri.getLastPathSegment();
        return "data".equals(last) && read ? "data_v" : last;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query(table(uri, true), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The _id null-column hack lets addContact insert an empty ContentValues. A failed insert
        // returns -1, which gives a URI ending in /-1.
        return ContentUris.withAppendedId(uri, db.insert(table(uri, false), "_id", values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri, false), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri, false), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Puts this provider behind both authorities; each call starts it empty. */
    static void install() {
        Robolectric.buildContentProvider(FakePhone.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(FakePhone.class).create(CallLog.AUTHORITY);
    }

    /**
     * Numbers are stored exactly as given, so spaces or dashes stay in data1. v is reused:
     * raw_contact_id is kept while mimetype and data1 are overwritten for each number. With no
     * numbers, only the name row is added.
     */
    static void addContact(String name, String... numbers) {
        android.content.ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        long id = ContentUris.parseId(r.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", id);
        v.put("mimetype", "vnd.android.cursor.item/name");
        v.put("data1", name);
        r.insert(ContactsContract.Data.CONTENT_URI, v);
        for (String n : numbers) {
            v.put("mimetype", "vnd.android.cursor.item/phone_v2");
            v.put("data1", n);
            v.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            r.insert(ContactsContract.Data.CONTENT_URI, v);
        }
    }

    static void addCall(String number, String name, int type, int hoursAgo, int duration) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.TYPE, type);
        // HOUR_IN_MILLIS is a long, so the product cannot overflow int: hoursAgo 3 gives now minus
        // 10,800,000 ms.
        v.put(CallLog.Calls.DATE, System.currentTimeMillis() - hoursAgo * DateUtils.HOUR_IN_MILLIS);
        v.put(CallLog.Calls.DURATION, duration);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }
}
