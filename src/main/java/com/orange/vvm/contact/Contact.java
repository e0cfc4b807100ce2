package com.orange.vvm.contact;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import app.voicemail.utils.CursorUtils;
import app.voicemail.utils.PermissionUtils;

import com.orange.vvm.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * The caller of a voicemail as the phone's contacts know it. An unresolved contact has only the
 * number; a hidden number has the "hidden number" label as its name.
 */
public class Contact {

    private static final Logger2 LOG = Logger2.forClass(Contact.class);

    private static final String[] PROJECTION = {
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.LOOKUP_KEY,
            ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.PhoneLookup.PHOTO_URI
    };

    private final String number;
    private final String displayName;
    private final String contactId;
    private final String lookupKey;
    private final String photoUri;

    public Contact(String number) {
        this(number, null, null, null, null);
    }

    private Contact(String number, String displayName, String contactId, String lookupKey, String photoUri) {
        this.number = number;
        this.displayName = displayName;
        this.contactId = contactId;
        this.lookupKey = lookupKey;
        this.photoUri = photoUri;
    }

    /**
     * Looks the number up in the contacts. A number with no digit (withheld) gets the hidden-number
     * label; a number the contacts don't know, or contacts not readable, gives an unresolved
     * contact.
     */
    public static Contact lookup(Context context, String number, String hiddenNumberLabel) {
        if (TextUtils.isEmpty(number) || !number.matches(".*\\d.*")) {
            return new Contact(number, hiddenNumberLabel, null, null, null);
        }
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return new Contact(number);
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new Contact(number, cursor.getString(2), cursor.getString(0), cursor.getString(1), cursor.getString(3));
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return new Contact(number);
    }

    /** The contact's lookup URI, or null for an unresolved contact. */
    public static Uri lookupUri(Contact contact) {
        if (contact == null || !contact.isResolved()) {
            return null;
        }
        return ContactsContract.Contacts.getLookupUri(Long.parseLong(contact.contactId), contact.lookupKey);
    }

    /** Opens the contact's quick card next to the view. */
    public static void showQuickContact(Context context, View view, String contactId) {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        ContactsContract.QuickContact.showQuickContact(context, view, uri,
                ContactsContract.QuickContact.MODE_LARGE, null);
    }

    /** Opens the contacts app to add the number to a new or an existing contact. */
    public static void addContact(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT)
                .setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE)
                .putExtra(ContactsContract.Intents.Insert.PHONE, number)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the dialer on the number. */
    public static void dial(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the messaging app on a new SMS to the number. */
    public static void sendSms(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The contact's photo, or null when it has none or it cannot be read. */
    public Bitmap loadPhoto(Context context) {
        if (photoUri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(photoUri))) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            LOG.warn("loadPhoto() : " + e.getMessage());
            return null;
        }
    }

    public boolean isResolved() {
        return contactId != null;
    }

    public String getNumber() {
        return number;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getContactId() {
        return contactId;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact other = (Contact) o;
        return Objects.equals(number, other.number) && Objects.equals(displayName, other.displayName)
                && Objects.equals(contactId, other.contactId) && Objects.equals(lookupKey, other.lookupKey)
                && Objects.equals(photoUri, other.photoUri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(number, displayName, contactId, lookupKey, photoUri);
    }
}
