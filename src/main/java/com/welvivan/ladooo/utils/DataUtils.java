/*
 * Reads device data through Android providers: installed packages via AppInfoModel, phone
 * contacts, and recent SMS messages for a verification code. getAppInfo turns the package list
 * into a comma-joined string and stores it in the LadoooContext singleton, where
 * CollectionUtils.getSelectedApps reads it back; the auth code is likewise kept in and read from
 * that singleton. fetchOtpFromInbox scans messages and hands each body to parseSmsString, and
 * getContacts builds an alphabetical contact list marked with letter headings.
 */
package com.welvivan.ladooo.utils;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.model.AppInfoModel;
import com.welvivan.ladooo.model.ContactsModel;
import com.mitazo.base.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DataUtils implements PulsaFreeConstants {

    /**
     * Returns the package list as given, or null when AppInfoModel yields none.
     */
    public static List<AppInfoModel> getAppInfoList(Context context) {

        ArrayList<AppInfoModel> packages = AppInfoModel.getPackages(context);
        if (packages == null) {
            return null;
        }

        return packages;
    }

    /**
     * Collects package names only; no packages gives an empty list, not null.
     */
    public static List<String> getStoredApps(Context context) {

        List<String> appInfoArrayList = new ArrayList<>();
        List<AppInfoModel> packages = AppInfoModel.getPackages(context);
        if (packages != null) {
            for (AppInfoModel infoModel : packages) {
                appInfoArrayList.add(infoModel.getPackageName());
            }
        }
        return appInfoArrayList;
    }


    /**
     * Builds a comma-joined package string and caches it for later offer filtering.
     */
    public static String getAppInfo(Context context) {

        List<AppInfoModel> packages = AppInfoModel.getPackages(context);
        String appNameList = null;

        if (packages != null) {

            for (AppInfoModel infoModel : packages) {
                // The first pass appends to null, which gives the text "null"; e.g. packages a and
                // b give "nulla,b,", which the steps below turn into "a,b".
                appNameList = appNameList + infoModel.getPackageName() + ",";
            }

            // This also strips "null" from any package name containing it. With no packages the
            // list stays null.
            if (appNameList != null)
                appNameList = appNameList.replace("null", "");

            // Drops the one trailing comma left by the loop.
            if (appNameList != null && appNameList.endsWith(",")) {
                appNameList = appNameList.substring(0, appNameList.length() - 1);
            }
            // Stored whenever the package list exists, even when the result is null.
            LadoooContext.getInstance().setInstalledApps(appNameList);
        }
        return appNameList;
    }

    public static List<ContactsModel> getPhoneContacts(Context context) {

        ArrayList<ContactsModel> contactInfo = ContactsModel.getContacts(context);
        if (contactInfo == null) {
            return null;
        }

        return contactInfo;
    }

    /***
     * Returns the stored auth code.
     */
    public static String getAuth(Context context) {

        // Null when getInstance returns null.
        String auth = null;
        LadoooContext ladoooContext = LadoooContext.getInstance();
        if (ladoooContext != null)
            auth = ladoooContext.getAuthCode();
        return auth;
    }

    /**
     * Returns the verification code from the newest matching SMS of the last day, or null without
     * READ_SMS permission or with no match.
     */
    public static String fetchOtpFromInbox(Context context) {
        String otp = null;

        if (Util.checkPermissions(context, Manifest.permission.READ_SMS)) {
            Uri smsInboxUri = Uri.parse("content://sms/inbox");
            String[] projection = new String[]{"address", "body"};
            // One day in milliseconds is 86,400,000, so only messages newer than that are read,
            // newest first.
            long startDate = System.currentTimeMillis() - (1 * 24 * 60 * 60 * 1000);
            Cursor cursor = context.getContentResolver().query(smsInboxUri,
                    projection, "date>?", new String[]{Long.toString(startDate)}, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                String sms = null;
                do {
                    String sender = cursor.getString(0);
                    sms = cursor.getString(1);
                    // The sender must contain "ladooo" only when checkSender is on; otherwise
                    // every message is parsed.
                    boolean isValidSender = (PulsaFreeUtils.checkSender() && sender != null && sender.contains("ladooo")) || !PulsaFreeUtils.checkSender();
                    if (isValidSender) {
                        otp = parseSmsString(sms);
                    }
                    // The first message that yields a non-empty code ends the scan, and that code
                    // is returned.
                    if (otp != null && !"".equals(otp)) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed whether or not a code was found.
            if (cursor != null)
                cursor.close();
        }

        return otp;
    }

    public static String parseSmsString(String str) {
        String token = null;
        if (str != null && str.contains("ladooo verification OTP") && str.indexOf("OTP") != -1) {
            // Takes the six characters starting four after "OTP", e.g. "…OTP 123456" gives
            // "123456"; indexes come from the trimmed string, and a short message gives fewer.
            String sms = str.trim();
            token = sms.substring(Math.min(sms.indexOf("OTP") + 4, sms.length()), Math.min(sms.indexOf("OTP") + 10, sms.length()));
        }

        return token;
    }


    /**
     * Returns a {@link ArrayList} containing all contacts on the phone and their associated phone numbers.
     *
     * @param context {@link Context} object of the caller.
     * @return {@link ArrayList} containing all contacts on the phone and their associated phone numbers.
     */
    public static ArrayList<ContactsModel> getContacts(Context context) {
        // Declared outside the try so the finally block can close it after any return or
        // exception.
        Cursor cr = null;
        try {

            if (!Util.checkPermissions(context, Manifest.permission.READ_CONTACTS)) {
                return null;
            }

            ArrayList<ContactsModel> contactList = new ArrayList<ContactsModel>();
            String name;
            String phoneNumber;
            String phoneType;
            boolean heading;
            // Rows come sorted by display name, which is what makes the heading flags below mark
            // letter groups.
            cr = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.TYPE}, null, null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            if (cr == null) return null;

            int nameIndex = cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int phoneIndex = cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int phoneTypeIndex = cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            String startChar;
            int i = 0;
            // An empty cursor gives an empty list
            if (!cr.moveToFirst()) return contactList;
            do {
                name = cr.getString(nameIndex);
                phoneNumber = cr.getString(phoneIndex);
                phoneType = cr.getString(phoneTypeIndex);
                char ch = 0;
                // Every row gets a heading flag: true for the first row and whenever its first
                // character differs from the previous row's, e.g. Ann, Bill, Bob give true, true,
                // false.
                if (i == 0) {
                    startChar = name;
                    // A null or empty display name gives the character 0.
                    ch = firstChar(startChar);
                    heading = true;
                } else {
                    // Steps back one row to read the previous name and then forward again, so the
                    // loop's moveToNext still advances from the current row.
                    cr.moveToPrevious();
                    startChar = cr.getString(nameIndex);
                    final char startCh = firstChar(startChar);
                    ch = firstChar(name);
                    if (ch != startCh) {
                        heading = true;
                    } else {
                        heading = false;
                    }
                    cr.moveToNext();
                }
                // The first character becomes the section letter as a one-character string.
                contactList.add(new ContactsModel(name, String.valueOf(ch), phoneNumber, phoneType, heading));
                i++;

            } while (cr.moveToNext());
            return contactList;
        } catch (Exception e) {
            // Any failure while reading logs the trace and makes the method return null.
            e.printStackTrace();
        } finally {
            if (cr != null) cr.close();
        }
        return null;
    }

    /**
     * Gives the character 0 for null or empty names, so such contacts share one group.
     */
    private static char firstChar(String name) {
        return name == null || name.isEmpty() ? 0 : name.charAt(0);
    }

    /**
     * Stores the code in the LadoooContext singleton, where getAuth reads it back.
     */
    public static void setAuth(Context context, String auth) {
        LadoooContext.getInstance().setAuthCode(auth);
    }

}
