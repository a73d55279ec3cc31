/*
 * Shows two dialogs: a single-choice language picker that switches the app locale through
 * DeviceUtils.setLocale, and an email account chooser that saves the pick in LadoooContext. The
 * picked language code is kept in a static field shared by every picker shown.
 */
package com.welvivan.ladooo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.ArrayAdapter;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.db.LadoooContext;
import com.mitazo.Genie;
import com.mitazo.base.device.DeviceInfo;

import java.util.Arrays;
import java.util.List;

public class DialogUtils implements PulsaFreeConstants {
    /**
     * Holds the last language code picked; it survives between dialogs, and a pick other than the
     * first two items leaves it unchanged.
     */
    static String lang=null;

    public static void showLocaleDialog(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int defaultSelection;
        // Items come from Genie's "locale_items" list, falling back to the language_items resource
        // array.
        List<String> locales = Genie.getInstance().getList("locale_dialog", "locale_items", Arrays.asList(activity.getResources().getStringArray(R.array.language_items)));
        final String[] items = locales.toArray(new String[locales.size()]);
        String langPrefs = LadoooContext.getInstance().getLangPrefs();
        // With no stored preference, -1 leaves no item checked.
        defaultSelection=langPrefs != null ? TextUtils.getInteger(activity, langPrefs): -1;
        builder.setTitle("Select an option")
                .setSingleChoiceItems(items, defaultSelection,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                 // Only the first two items map to codes, "en_ID" and "in_ID",
                                 // whatever text the items show.
                                 switch (which) {
                                    case 0:
                                        lang = "en_ID";
                                        break;
                                    case 1:
                                        lang = "in_ID";
                                        break;
                                }
                                // The locale is switched when the choice differs from the stored
                                // preference, or when no preference is stored yet.
                                if (lang != null && !lang.equals(LadoooContext.getInstance().getLangPrefs())) {
                                    // The dialog is closed before the locale change, which updates
                                    // the resources of the activity behind it.
                                    dialog.cancel();
                                    DeviceUtils.setLocale(activity, lang, true);
                                }
                            }
                        }
                );
        builder.create();
        builder.show();
    }

    public static void showEmailChooserDialog(Activity activity){
        final List<String> emailAccounts = DeviceInfo.getEmailAccounts(activity);
        // With no account list no dialog is shown.
        if (emailAccounts != null){
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
            } else {
                builder = new AlertDialog.Builder(activity);
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    activity, R.layout.activity_profile_list_item, R.id.textViewProfile_list, emailAccounts);

            builder.setTitle("Please select your email account");
            // Back and outside taps do not close it, so it stays until an account is picked.
            builder.setCancelable(false);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen position indexes the same list the adapter shows.
                    LadoooContext.getInstance().setUserEmail(emailAccounts.get(which));
                }
            });
            builder.create();
            builder.show();
        }
    }
}
