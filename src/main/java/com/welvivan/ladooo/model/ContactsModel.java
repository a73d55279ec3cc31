/*
 * Models one row of the device's contacts and loads such rows from the Android contacts provider.
 * getContacts makes one query on the phone data table and copies name, number and type into a new
 * model for each row. getEmailContacts walks every contact and runs a second query per contact on
 * the email table, keeping one model per usable address. The two loaders fill different fields:
 * phone rows leave email null, and email rows leave number and type null. Each call builds and
 * returns a new list.
 */
package com.welvivan.ladooo.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactsModel {

    private String displayName;
    private String mobileNumber;
    private String email;
    private String phoneType;
    /**
     * Boxed, so it stays null for objects made by the no-arg constructor or by either loader;
     * unboxing getIsSeparator() into a boolean would then throw a NullPointerException.
     */
    private Boolean isSeparator;
    private boolean selected;
    private String header;

    public ContactsModel(){ }

    /**
     * Leaves email null and selected false; only this constructor sets header and the separator
     * flag.
     */
    public ContactsModel(String displayName, String header, String mobileNumber, String phoneType, Boolean isSeparator) {
        super();
        this.displayName = displayName;
        this.mobileNumber = mobileNumber;
        this.phoneType = phoneType;
        this.isSeparator = isSeparator;
        this.header = header;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public Boolean getIsSeparator() {
        return isSeparator;
    }

    public void setIsSeparator(Boolean isSeparator) {
        this.isSeparator = isSeparator;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A contact with two numbers yields two entries, because each phone data row becomes one
     * model. Reading the provider needs the READ_CONTACTS permission, otherwise the query throws a
     * SecurityException.
     */
    public static ArrayList<ContactsModel> getContacts(Context activityContext) {
        ArrayList<ContactsModel> contactList = new ArrayList<>();
        Uri contacts = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String columnsToFetch[] = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
        Cursor query = activityContext.getContentResolver()
                .query(contacts, columnsToFetch, null, null, null);
        // Column indexes are resolved once, before the loop, so each row only reads by index.
        int displayName = query.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int mobileNumber = query.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int phoneType = query.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        // On an empty cursor moveToFirst returns false, so the loop is skipped and an empty list
        // is returned after the cursor is closed.
        if (query.moveToFirst()) {
            do {
                ContactsModel contact = new ContactsModel();
                contact.setDisplayName(query.getString(displayName));
                contact.setMobileNumber(query.getString(mobileNumber));
                // Phone.TYPE is an integer column, so getString returns the numeric type code as
                // text.
                contact.setPhoneType(query.getString(phoneType));
                contactList.add(contact);
            }while (query.moveToNext());
        }
        query.close();
        return contactList;
    }

    /**
     * Makes one email query per contact, so the cost grows with the size of the address book. Any
     * exception is printed and swallowed, and the list gathered up to that point is returned.
     */
    public static List<ContactsModel> getEmailContacts(Context context) {

        ArrayList<ContactsModel> contactList = new ArrayList<>();
        Cursor contactCursor = null;
        try {
            // A null projection fetches every column; only _ID and DISPLAY_NAME are read.
            contactCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null );

            if (contactCursor.getCount() > 0) {
                while (contactCursor.moveToNext()) {
                    String contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,null, null);
                    while (cursor.moveToNext()) {
                        String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        // Keeps an address only if it is non-empty and contains "@". A null
                        // address would throw here and end the whole scan through the outer catch.
                        if(!email.equalsIgnoreCase("") && email.contains("@")) {
                            ContactsModel contact = new ContactsModel();
                            contact.setDisplayName(name);
                            contact.setEmail(email);
                            contactList.add(contact);
                        }
                    }
                    // Each per-contact cursor is closed before moving to the next contact.
                    cursor.close();
                }
            }

        } catch(Exception e) { e.printStackTrace(); }
        finally { if (contactCursor != null) contactCursor.close(); }
        return contactList;
    }
}
