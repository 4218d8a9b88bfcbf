/*
 * Reads the device contacts into name and phone maps and reports them through a callback. The
 * loader is a Runnable, so run executes on whichever thread invokes it, and the callback fires on
 * that same thread. It queries the contacts table, then runs one phone query per contact. Every
 * path ends in at most one onResult call.
 */
package com.belraren.mobile.ui.recommend;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactLoader implements Runnable {
    public static final String KEY_NAME = "name";
    public static final String KEY_PHONE = "phone";

    public interface Callback {
        void onResult(boolean success, String message, List<Map<String, String>> contacts);
    }

    private Callback callback;
    /**
     * Held weakly so a pending loader does not keep the context alive; if the context is collected
     * before run, the load fails with "context is null.".
     */
    private WeakReference<Context> contextRef;

    public ContactLoader(Context context, Callback callback) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    @Override
    public void run() {
        Context context = contextRef.get();
        if (context == null) {
            if (callback != null) {
                callback.onResult(false, "context is null.", null);
            }
            return;
        }

        // Query result.
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        // A null projection, selection and sort order fetch every column of every contact row, in
        // the provider's default order.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) {
            if (callback != null) {
                callback.onResult(false, "content resolver query fail.", null);
            }
            return;
        }

        // Parse result.
        List<Map<String, String>> contactList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Map<String, String> contact = new HashMap<>();
            String contactId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
            String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            contact.put(KEY_NAME, displayName);

            // The selection is built by concatenation, so contact id 42 gives "contact_id = 42",
            // and each contact costs one extra query.
            Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,  ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
            if (phones != null) {
                // Only the first phone row is kept; a contact with no phone number gets a map
                // holding only the name key.
                if (phones.moveToNext()) {
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contact.put(KEY_PHONE, phoneNumber);
                }
                phones.close();
            }

            contactList.add(contact);
        }
        cursor.close();
        if (callback != null) {
            // An empty address book still reports success, with an empty list.
            callback.onResult(true, "ok", contactList);
        }
    }
}
