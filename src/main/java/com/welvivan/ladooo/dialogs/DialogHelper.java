/*
 * Builds and displays dialogs from five handler types, and wires each dialog's buttons to an
 * action: dismissing, sharing, opening a screen or settings page, or posting a Message to a
 * caller's Handler. Callers get the shared instance through getInstance and pass an Activity plus
 * a map that pairs each text (title, desc, posBtn, negBtn, imageUrl) with a Boolean visibility
 * flag (showTitle, showDesc, showPos, showNeg, showImg). Most show methods first skip a finishing
 * Activity, then create a handler with an anonymous listener, store it in the field for its kind,
 * apply the map and show it. Most methods print and swallow any failure. showDailyClaimDialog also
 * runs its action directly when that happens, and the usage and overlay permission methods have no
 * catch, so their failures reach the caller.
 */
package com.welvivan.ladooo.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.dialogs.events.DialogEventListener;
import com.welvivan.ladooo.dialogs.events.ReferDialogEventListener;
import com.welvivan.ladooo.navdrawer.NavHelper;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.notification.DefaultNotificationHelper;
import com.welvivan.ladooo.notification.NotificationModel;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.ShareHelper;
import com.welvivan.model.AppMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one handler per dialog kind. Each show call replaces the stored handler. The click
 * listeners of the other kinds read these fields when clicked, so they act on the handler most
 * recently built for that kind; those of DialogHandler act on their own dialog.
 */
public class DialogHelper implements PulsaFreeConstants {
    /**
     * Written only by showTopbarDialog; both of its listener methods dismiss through this field
     * rather than through a local reference.
     */
    TopbarDialogHandler topbarDialogHandler;
    /**
     * Shared by four methods: showCustomDialog, showCustomNotificationDialog, showDailyClaimDialog
     * and showDialogCallback. Showing any one of them replaces the handler the other three left
     * here, and their listeners dismiss whatever this field holds when clicked.
     */
    CustomDialogHandler customDialogHandler;
    /**
     * Written only by showReferOfferDialog; its Facebook click fetches getFbListener from this
     * field at click time.
     */
    ReferDialogHandler referDialogHandler;
    /**
     * Shared by every DialogHandler-based method below and replaced by each show call. Their
     * listeners dismiss the dialog they were built for, so an earlier dialog still closes after a
     * later one is shown.
     */
    DialogHandler dialogHandler;
    /**
     * Written only by showPaytmDialog, whose two buttons both just dismiss through this field.
     */
    PaytmDialogHandler paytmDialogHandler;

    /**
     * Public and static, so any caller can read it or replace it directly; getInstance creates a
     * new instance only while it is null.
     */
    public static DialogHelper dialogHelper;

    /**
     * Creates the instance on the first call and returns that same object afterwards, as long as
     * nothing assigns the public field in between.
     */
    public static DialogHelper getInstance() {
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper();
        }
        return dialogHelper;
    }

    /**
     * Unlike most methods here, there is no isFinishing guard and no parameter map; all share
     * texts come from the AppMessage. With show set to false the handler is still built and stored
     * in referDialogHandler, just not displayed.
     */
    public void showReferOfferDialog(final Activity activity, boolean show,
                                     final AppMessage message) {
        try {
            referDialogHandler = new ReferDialogHandler(activity, message, new ReferDialogEventListener() {
                @Override
                public void onFacebookButtonClicked(View v) {
                    // Builds the share parameters from the message. Description and caption both
                    // use getDescOnComplete, the link comes from getActionOnComplete, the picture
                    // from getImageOnComplete, and shareOnly is set to true.
                    Map<String, Object> params = new HashMap();
                    params.put("name", message.getName());
                    params.put("description", message.getDescOnComplete());
                    params.put("caption", message.getDescOnComplete());
                    params.put("link", message.getActionOnComplete());
                    params.put("picture", message.getImageOnComplete());
                    params.put("shareOnly", true);
                    // Reads referDialogHandler when clicked, so the listener belongs to whichever
                    // refer dialog was built last, not necessarily the one clicked.
                    referDialogHandler.getFbListener().onFbClicked(params);
                }

                // The Twitter button has an empty body, so clicking it neither shares nor
                // dismisses.
                @Override
                public void onTwitterButtonClicked(View v) {

                }

                @Override
                public void onWhatsAppButtonClicked(View v) {
                    // Only the completion description text is passed on; name, link and picture
                    // are not included in this share.
                    ShareHelper.getInstance().shareOnWhatsapp(activity,
                            message.getDescOnComplete());
                }

                @Override
                public void onOthersButtonClicked(View v) {
                    // Hands the whole AppMessage to shareViaEmail, which picks the fields it
                    // needs.
                    ShareHelper.getInstance().shareViaEmail(activity, message);
                }
            });
            if (show) {
                referDialogHandler.show();
            }
        } catch (Exception e) {
            // Printing the stack trace is the only trace of a failure; the caller gets no return
            // value or callback telling it the dialog was not built.
            e.printStackTrace();
        }
    }

    /**
     * The plain DialogHandler form: both buttons only close the dialog, so the caller learns
     * nothing about which one was pressed. With show false the configured dialog is kept in
     * dialogHandler but not displayed.
     */
    public void showDialog(final Activity activity, final Map<String, Object> params,
                           boolean show) {
        try {
            // On a finishing activity nothing is built and dialogHandler keeps whatever dialog it
            // held before.
            if (!activity.isFinishing()) {
                final DialogHandler dialog = new DialogHandler(activity, R.style.full_screen_dialog);
                dialog.setDialogView(new DialogEventListener() {
                    @Override
                    public void onPositiveButtonClicked(View v) {
                        // Dismisses the local dialog captured by this listener, so a click always
                        // closes the dialog it belongs to, even after dialogHandler has moved on.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClicked(View v) {
                        dialog.dismiss();
                    }
                });
                // Assigned before the setters run. If a setter throws, the field still points at
                // this configured-but-unshown dialog.
                dialogHandler = dialog;
                // String.valueOf(Object) turns a missing key into the text "null"; for example, a
                // map without "desc" yields the description "null". The explicit cast and
                // booleanValue throw NullPointerException when "showTitle" is absent and
                // ClassCastException when it is not a Boolean; the catch below swallows both and
                // the dialog is not shown.
                dialogHandler.setTitle(String.valueOf(params.get("title")),
                        ((Boolean) params.get("showTitle")).booleanValue());
                dialogHandler.setDescription(String.valueOf(params.get("desc")),
                        (Boolean) params.get("showDesc"));
                dialogHandler.setPositiveButton(String.valueOf(params.get("posBtn")),
                        (Boolean) params.get("showPos"));
                dialogHandler.setNegativeButton(String.valueOf(params.get("negBtn")),
                        (Boolean) params.get("showNeg"));
                dialogHandler.setImg(String.valueOf(params.get("imageUrl")),
                        (Boolean) params.get("showImg"));
                if (show) {
                    dialogHandler.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always shown; there is no show flag. The negative button reports back to the caller through
     * the Handler, while the positive button leaves the app flow for the update page.
     */
    public void showUpgradeDialog(final Activity activity,
                                  final Map<String, Object> params, final Handler handler,
                                  final int returnId, Boolean cancelable) {
        try {
            if (!activity.isFinishing()) {
                final DialogHandler dialog = new DialogHandler(activity, R.style.full_screen_dialog);
                dialog.setDialogView(new DialogEventListener() {
                    @Override
                    public void onPositiveButtonClicked(View v) {
                        // Dismisses first, then builds an ACTION_VIEW URI from the backend base
                        // plus "/update?apiKey=" plus the device identifier. With an identifier
                        // "abc" the path ends in "/update?apiKey=abc".
                        dialog.dismiss();
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse(PulsaFreeConstants.backendUrl() + "/update?apiKey="
                                + DeviceUtils.getIdentifier(activity)));
                        // This runs inside the click, outside the try that wraps building the
                        // dialog, so an exception from startActivity is not caught by that catch.
                        activity.startActivity(marketIntent);
                        // Closes the calling activity after the viewer is launched.
                        activity.finish();
                    }

                    @Override
                    public void onNegativeButtonClicked(View v) {
                        // Sends a Message whose data Bundle maps "key" to returnId, letting one
                        // Handler tell several dialogs apart. With a null handler the dialog is
                        // still dismissed but nothing is sent.
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.clear();
                        bundle.putInt("key", returnId);
                        Message msg = new Message();
                        msg.setData(bundle);
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    }
                });
                dialogHandler = dialog;
                // Applied before the content setters, so it takes effect even if a later setter
                // throws and the dialog is never shown.
                dialogHandler.setCancelable(cancelable);
                dialogHandler.setTitle(String.valueOf(params.get("title")),
                        ((Boolean) params.get("showTitle")).booleanValue());
                dialogHandler.setDescription(String.valueOf(params.get("desc")),
                        (Boolean) params.get("showDesc"));
                dialogHandler.setPositiveButton(String.valueOf(params.get("posBtn")),
                        (Boolean) params.get("showPos"));
                dialogHandler.setNegativeButton(String.valueOf(params.get("negBtn")),
                        (Boolean) params.get("showNeg"));
                dialogHandler.setImg(String.valueOf(params.get("imageUrl")),
                        (Boolean) params.get("showImg"));
                dialogHandler.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The negative listener is empty. Once shown, this dialog closes only through the positive
     * button or, when cancelable is true, by cancelling it.
     */
    public void showDisclaimerDialog(final Activity activity,
                                     final Map<String, Object> params, final Handler handler,
                                     final int returnId, Boolean cancelable) {
        try {
            if (!activity.isFinishing()) {
                final DialogHandler dialog = new DialogHandler(activity, R.style.full_screen_dialog);
                dialog.setDialogView(new DialogEventListener() {
                    @Override
                    public void onPositiveButtonClicked(View v) {
                        dialog.dismiss();
                        // The dialog always closes on a positive click, but the returnId message
                        // is posted only when showPhoneStatePermission returns true; otherwise the
                        // caller hears nothing.
                        if (DeviceUtils.showPhoneStatePermission(activity)) {
                            Bundle bundle = new Bundle();
                            bundle.clear();
                            bundle.putInt("key", returnId);
                            Message msg = new Message();
                            msg.setData(bundle);
                            // Unlike showUpgradeDialog there is no null check here, so handler
                            // must be non-null whenever showPhoneStatePermission returns true.
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onNegativeButtonClicked(View v) {
                    }
                });
                dialogHandler = dialog;
                dialogHandler.setCancelable(cancelable);
                dialogHandler.setTitle(String.valueOf(params.get("title")),
                        ((Boolean) params.get("showTitle")).booleanValue());
                dialogHandler.setDescription(String.valueOf(params.get("desc")),
                        (Boolean) params.get("showDesc"));
                dialogHandler.setPositiveButton(String.valueOf(params.get("posBtn")),
                        (Boolean) params.get("showPos"));
                dialogHandler.setNegativeButton(String.valueOf(params.get("negBtn")),
                        (Boolean) params.get("showNeg"));
                dialogHandler.setImg(String.valueOf(params.get("imageUrl")),
                        (Boolean) params.get("showImg"));
                dialogHandler.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button closes the dialog and sends the user to the app's settings page through
     * DeviceUtils.openAppSettings; the negative button does nothing, so only positive or cancel
     * closes it.
     */
    public void showPermissionDeniedDialog(final Activity activity,
                                            final Map<String, Object> params, Boolean cancelable) {
        try {
            if (!activity.isFinishing()) {
                final DialogHandler dialog = new DialogHandler(activity, R.style.full_screen_dialog);
                dialog.setDialogView(new DialogEventListener() {
                    @Override
                    public void onPositiveButtonClicked(View v) {
                        dialog.dismiss();
                        DeviceUtils.openAppSettings(activity);
                    }

                    @Override
                    public void onNegativeButtonClicked(View v) {
                    }
                });
                dialogHandler = dialog;
                dialogHandler.setCancelable(cancelable);
                dialogHandler.setTitle(String.valueOf(params.get("title")),
                        ((Boolean) params.get("showTitle")).booleanValue());
                dialogHandler.setDescription(String.valueOf(params.get("desc")),
                        (Boolean) params.get("showDesc"));
                dialogHandler.setPositiveButton(String.valueOf(params.get("posBtn")),
                        (Boolean) params.get("showPos"));
                dialogHandler.setNegativeButton(String.valueOf(params.get("negBtn")),
                        (Boolean) params.get("showNeg"));
                dialogHandler.setImg(String.valueOf(params.get("imageUrl")),
                        (Boolean) params.get("showImg"));
                dialogHandler.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button opens the screen for notificationModel, and the negative button only
     * closes the dialog. With shouldFinish true the current activity is finished on the way.
     */
    public void showNotificationDialog(final Activity activity,
                                       final Map<String, Object> params,
                                       final NotificationModel notificationModel,
                                       final boolean shouldFinish) {
        try {
            if (!activity.isFinishing()) {
                final DialogHandler dialog = new DialogHandler(activity, R.style.full_screen_dialog);
                dialog.setDialogView(
                        new DialogEventListener() {
                            @Override
                            public void onPositiveButtonClicked(View v) {
                                dialog.dismiss();

                                // finish() only marks the activity to close, so the intent lookup
                                // and startActivity below still run on it.
                                if (shouldFinish) {
                                    activity.finish();
                                }
                                // openMethod is the action of the intent that started this
                                // activity, or null when there is no intent or it has no action.
                                // openPush receives it along with the notification model.
                                String openMethod = null;
                                if (activity.getIntent() != null && activity.getIntent().getAction() != null) {
                                    openMethod = activity.getIntent().getAction();
                                }
                                Intent intent = DefaultNotificationHelper.getHelper().openPush(activity, notificationModel, openMethod);
                                // Starts whatever intent openPush built for this notification and
                                // open method.
                                activity.startActivity(intent);
                            }

                            @Override
                            public void onNegativeButtonClicked(View v) {
                                dialog.dismiss();
                            }
                        }
                );
                dialogHandler = dialog;
                dialogHandler.setTitle(
                        String.valueOf(params.get("title")),
                        ((Boolean) params.get("showTitle")).booleanValue()
                );
                dialogHandler.setDescription(
                        String.valueOf(params.get("desc")),
                        (Boolean) params.get("showDesc")
                );
                dialogHandler.setPositiveButton(
                        String.valueOf(params.get("posBtn")),
                        (Boolean) params.get("showPos")
                );
                dialogHandler.setNegativeButton(
                        String.valueOf(params.get("negBtn")),
                        (Boolean) params.get("showNeg")
                );
                dialogHandler.setImg(
                        String.valueOf(params.get("imageUrl")),
                        (Boolean) params.get("showImg")
                );
                dialogHandler.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button reports to msgHandler and the negative one closes silently. With show
     * false the dialog stays configured in dialogHandler without being displayed.
     */
    public void showOfferAlertDialog(final Activity activity,
                                     final Map<String, Object> params, final Handler msgHandler,
                                     boolean show) {
        try {
            if (!activity.isFinishing()) {
                final DialogHandler dialog = new DialogHandler(activity, R.style.full_screen_dialog);
                dialog.setDialogView(new DialogEventListener() {
                    @Override
                    public void onPositiveButtonClicked(View v) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.clear();
                        // Uses the key "DIALOG_TAG" with value 1 instead of the "key"/returnId
                        // pair used elsewhere, so the receiving Handler must look for this key.
                        // msgHandler is used without a null check.
                        bundle.putInt("DIALOG_TAG", 1);
                        Message msg = new Message();
                        msg.setData(bundle);
                        msgHandler.sendMessage(msg);
                    }

                    @Override
                    public void onNegativeButtonClicked(View v) {
                        dialog.dismiss();
                    }
                });
                dialogHandler = dialog;
                dialogHandler.setTitle(String.valueOf(params.get("title")),
                        ((Boolean) params.get("showTitle")).booleanValue());
                dialogHandler.setDescription(String.valueOf(params.get("desc")),
                        (Boolean) params.get("showDesc"));
                dialogHandler.setPositiveButton(String.valueOf(params.get("posBtn")),
                        (Boolean) params.get("showPos"));
                dialogHandler.setNegativeButton(String.valueOf(params.get("negBtn")),
                        (Boolean) params.get("showNeg"));
                dialogHandler.setImg(String.valueOf(params.get("imageUrl")),
                        (Boolean) params.get("showImg"));
                if (show) {
                    dialogHandler.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always shown and has no negative-button text setter. Besides the usual title and positive
     * pair it reads "amount", "showAmount", "referBg", "showReferBg", "appStoreId", "message" and
     * "instructions".
     */
    public void showTopbarDialog(final Activity activity,
                                 final Map<String, Object> params) {
        try {
            if (!activity.isFinishing()) {
                topbarDialogHandler = new TopbarDialogHandler(activity, new DialogEventListener() {
                    @Override
                    public void onPositiveButtonClicked(View v) {
                        // Dismisses through the field, then shares the "message" text tied to
                        // "appStoreId". Absent keys reach shareMessage as the text "null".
                        topbarDialogHandler.dismiss();
                        ShareHelper.getInstance().shareMessage(activity,
                                String.valueOf(params.get("appStoreId")),
                                String.valueOf(params.get("message")));
                    }

                    @Override
                    public void onNegativeButtonClicked(View v) {
                        topbarDialogHandler.dismiss();
                    }
                });
                topbarDialogHandler.setTitle(String.valueOf(params.get("title")),
                        ((Boolean) params.get("showTitle")).booleanValue());
                topbarDialogHandler.setAmount(String.valueOf(params.get("amount")),
                        (Boolean) params.get("showAmount"));
                topbarDialogHandler.setPositiveButton(String.valueOf(params.get("posBtn")),
                        (Boolean) params.get("showPos"));
                topbarDialogHandler.setReferBg(String.valueOf(params.get("referBg")),
                        (Boolean) params.get("showReferBg"));
                // Raw cast to List: an absent "instructions" key passes null, and a non-List value
                // throws ClassCastException, which the catch below swallows before show is
                // reached.
                topbarDialogHandler.setReferListView((List) params.get("instructions"));
                topbarDialogHandler.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button closes the dialog and opens a fixed screen; the optional colour keys are
     * applied only when present. With show false the handler is kept in customDialogHandler
     * unshown.
     */
    public void showCustomDialog(final Activity activity,
                                 final Map<String, Object> params, boolean show) {
        try {
            if (!activity.isFinishing()) {
                customDialogHandler = new CustomDialogHandler(activity, new DialogEventListener() {
                    @Override
                    public void onPositiveButtonClicked(View v) {
                        customDialogHandler.dismiss();
                        // String.format places its second argument into %s, so this URI is the
                        // same constant on every call and ignores params.
                        NavigationController.openUriScreen(activity, String.format("ladooo://custom?url=%s", "http://support.example/report"));
                    }

                    @Override
                    public void onNegativeButtonClicked(View v) {
                        customDialogHandler.dismiss();
                    }
                });
                customDialogHandler.setTitle(String.valueOf(params.get("title")),
                        ((Boolean) params.get("showTitle")).booleanValue());
                customDialogHandler.setDescription(String.valueOf(params.get("desc")),
                        (Boolean) params.get("showDesc"));
                customDialogHandler.setPositiveButton(String.valueOf(params.get("posBtn")),
                        (Boolean) params.get("showPos"));
                customDialogHandler.setNotifImg(String.valueOf(params.get("imageUrl")),
                        (Boolean) params.get("showImg"));
                // "bgColor" goes through String.valueOf and accepts any value type. The three
                // colour keys below are cast to String, so a non-String value throws
                // ClassCastException and the dialog is not shown.
                if (params.containsKey("bgColor")) {
                    customDialogHandler.setNotifPanel(String.valueOf(params.get("bgColor")));
                }
                if (params.containsKey("btnColor")) {
                    customDialogHandler.setPositiveButtonTextColor((String) params.get("btnColor"));
                }
                if (params.containsKey("titleTxtColor")) {
                    customDialogHandler.setTitleTxtColor((String) params.get("titleTxtColor"));
                }
                if (params.containsKey("descTxtColor")) {
                    customDialogHandler.setDescTxtColor((String) params.get("descTxtColor"));
                }
                if (show) {
                    customDialogHandler.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same shape as showCustomDialog, plus "btnBgColor" passed to setTextPanel. Both buttons only
     * dismiss, so no caller action follows either click.
     */
    public void showPaytmDialog(final Activity activity,
                                final Map<String, Object> params, boolean show) {
        try {
            if (!activity.isFinishing()) {
                paytmDialogHandler = new PaytmDialogHandler(activity, new DialogEventListener() {
                    @Override
                    public void onPositiveButtonClicked(View v) {
                        paytmDialogHandler.dismiss();
                    }
                    
                    @Override
                    public void onNegativeButtonClicked(View v) {
                        paytmDialogHandler.dismiss();
                    }
                });
                paytmDialogHandler.setTitle(String.valueOf(params.get("title")),
                        ((Boolean) params.get("showTitle")).booleanValue());
                paytmDialogHandler.setDescription(String.valueOf(params.get("desc")),
                        (Boolean) params.get("showDesc"));
                paytmDialogHandler.setPositiveButton(String.valueOf(params.get("posBtn")),
                        (Boolean) params.get("showPos"));
                paytmDialogHandler.setNotifImg(String.valueOf(params.get("imageUrl")),
                        (Boolean) params.get("showImg"));
                if (params.containsKey("bgColor")) {
                    paytmDialogHandler.setNotifPanel(String.valueOf(params.get("bgColor")));
                }
                if (params.containsKey("btnColor")) {
                    paytmDialogHandler.setPositiveButtonTextColor((String) params.get("btnColor"));
                }
                if (params.containsKey("btnBgColor")) {
                    // Applied only when the map holds "btnBgColor"; the cast needs a String value.
                    paytmDialogHandler.setTextPanel((String) params.get("btnBgColor"));
                }
                if (params.containsKey("titleTxtColor")) {
                    paytmDialogHandler.setTitleTxtColor((String) params.get("titleTxtColor"));
                }
                if (params.containsKey("descTxtColor")) {
                    paytmDialogHandler.setDescTxtColor((String) params.get("descTxtColor"));
                }
                if (show) {
                    paytmDialogHandler.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showNotificationDialog but on CustomDialogHandler, always shown, with no
     * negative text or colour keys beyond bgColor.
     */
    public void showCustomNotificationDialog(final Activity activity,
                                             final Map<String, Object> params,
                                             final NotificationModel notificationModel,
                                             final boolean shouldFinish) {
        try {
            if (!activity.isFinishing()) {
                customDialogHandler = new CustomDialogHandler(activity,
                        new DialogEventListener() {
                            @Override
                            public void onPositiveButtonClicked(View v) {
                                customDialogHandler.dismiss();
                                // As in showNotificationDialog, finishing first still lets the
                                // intent lookup and launch below run on this activity.
                                if (shouldFinish) {
                                    activity.finish();
                                }
                                String openMethod = null;
                                if (activity.getIntent() != null && activity.getIntent().getAction() != null) {
                                    openMethod = activity.getIntent().getAction();
                                }
                                Intent intent = DefaultNotificationHelper.getHelper().openPush(activity, notificationModel, openMethod);
                                activity.startActivity(intent);

                            }

                            @Override
                            public void onNegativeButtonClicked(View v) {
                                customDialogHandler.dismiss();
                            }
                        }
                );
                customDialogHandler.setTitle(
                        String.valueOf(params.get("title")),
                        ((Boolean) params.get("showTitle")).booleanValue()
                );
                customDialogHandler.setDescription(
                        String.valueOf(params.get("desc")),
                        (Boolean) params.get("showDesc")
                );
                customDialogHandler.setPositiveButton(
                        String.valueOf(params.get("posBtn")),
                        (Boolean) params.get("showPos")
                );
                customDialogHandler.setNotifImg(
                        String.valueOf(params.get("imageUrl")),
                        (Boolean) params.get("showImg")
                );
                // Called unconditionally, unlike in showCustomDialog, so a map without "bgColor"
                // passes the text "null" here.
                customDialogHandler.setNotifPanel(
                        String.valueOf(params.get("bgColor"))
                );
                customDialogHandler.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes an AppCompatActivity because that type is what gets passed on to NavHelper.prioritize.
     */
    public void showDailyClaimDialog(final AppCompatActivity activity,
                                     final Map<String, Object> params, final AppMessage message) {
        try {
            if (!activity.isFinishing()) {
                customDialogHandler = new CustomDialogHandler(activity,
                        new DialogEventListener() {
                            @Override
                            public void onPositiveButtonClicked(View v) {
                                customDialogHandler.dismiss();
                                // Passes "action" and "actionUrl" as strings with Boolean.FALSE,
                                // and the AppMessage unchanged; absent keys become "null".
                                NavHelper.getInstance().prioritize(activity, String.valueOf(params.get("action")),
                                        String.valueOf(params.get("actionUrl")), message, Boolean.FALSE);
                            }

                            @Override
                            public void onNegativeButtonClicked(View v) {
                                customDialogHandler.dismiss();
                            }
                        }
                );
                customDialogHandler.setTitle(
                        String.valueOf(params.get("title")),
                        ((Boolean) params.get("showTitle")).booleanValue()
                );
                customDialogHandler.setDescription(
                        String.valueOf(params.get("desc")),
                        (Boolean) params.get("showDesc")
                );
                customDialogHandler.setPositiveButton(
                        String.valueOf(params.get("posBtn")),
                        (Boolean) params.get("showPos")
                );
                customDialogHandler.setNotifImg(
                        String.valueOf(params.get("imageUrl")),
                        (Boolean) params.get("showImg")
                );
                customDialogHandler.setNotifPanel(
                        String.valueOf(params.get("bgColor"))
                );
                customDialogHandler.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If building or showing the dialog throws, the same prioritize call runs directly, so
            // the action is not lost. On a finishing activity neither the dialog nor this fallback
            // runs, and an exception thrown here is not caught.
            NavHelper.getInstance().prioritize(activity, String.valueOf(params.get("action")),
                    String.valueOf(params.get("actionUrl")), message, Boolean.FALSE);
        }
    }

    /**
     * The positive button posts returnId to handler; the negative button only dismisses, so the
     * caller hears only about positive clicks. Always shown once built.
     */
    public void showDialogCallback(final Activity activity,
                                   final Map<String, Object> params, final Handler handler,
                                   final int returnId) {
        try {
            if (!activity.isFinishing()) {
                customDialogHandler = new CustomDialogHandler(activity,
                        new DialogEventListener() {
                            @Override
                            public void onPositiveButtonClicked(View v) {
                                customDialogHandler.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.clear();
                                bundle.putInt("key", returnId);
                                Message msg = new Message();
                                msg.setData(bundle);
                                // handler is not null-checked here, so callers must supply one.
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onNegativeButtonClicked(View v) {
                                customDialogHandler.dismiss();
                            }
                        }
                );
                customDialogHandler.setTitle(
                        String.valueOf(params.get("title")),
                        ((Boolean) params.get("showTitle")).booleanValue()
                );
                customDialogHandler.setDescription(
                        String.valueOf(params.get("desc")),
                        (Boolean) params.get("showDesc")
                );
                customDialogHandler.setPositiveButton(
                        String.valueOf(params.get("posBtn")),
                        (Boolean) params.get("showPos")
                );
                customDialogHandler.setNotifImg(
                        String.valueOf(params.get("imageUrl")),
                        (Boolean) params.get("showImg")
                );
                customDialogHandler.setNotifPanel(
                        String.valueOf(params.get("bgColor"))
                );
                customDialogHandler.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * this method prompts user to enable permission to access device usage stats
     * of type <code>android.Manifest.permission.PACKAGE_USAGE_STATS</code>
     */
    public void showUsagePermissionDialog(final Activity activity,
                                          final Map<String, Object> params, boolean show) {
        // No isFinishing guard and no surrounding try: an absent or non-Boolean "showTitle" throws
        // straight to the caller. No image is set on this dialog.
        final DialogHandler dialog = new DialogHandler(activity, R.style.full_screen_dialog);
        dialog.setDialogView(new DialogEventListener() {
            @Override
            public void onPositiveButtonClicked(View v) {
                try {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    // The settings result returns to the activity's onActivityResult with request
                    // code 1. dismiss comes after the launch, so if startActivityForResult throws,
                    // the dialog stays open.
                    activity.startActivityForResult(intent, 1);

                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegativeButtonClicked(View v) {
                // remember that the user declined the permission prompt
                LadoooContext.getInstance().setPermissionDismissed(true);

                dialog.dismiss();
            }
        });
        dialogHandler = dialog;
        dialogHandler.setTitle(String.valueOf(params.get("title")),
                ((Boolean) params.get("showTitle")).booleanValue());
        dialogHandler.setDescription(String.valueOf(params.get("desc")),
                (Boolean) params.get("showDesc"));
        dialogHandler.setPositiveButton(String.valueOf(params.get("posBtn")),
                (Boolean) params.get("showPos"));
        dialogHandler.setNegativeButton(String.valueOf(params.get("negBtn")),
                (Boolean) params.get("showNeg"));
        if (show) {
            dialogHandler.show();
        }
    }

    /**
     * this method prompts user to enable permission to access over other apps
     * of type <code>android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION</code>
     */
    public void showOverlayPermissionDialog(final Activity activity, final Map<String, Object> params, boolean show) {
        // Like showUsagePermissionDialog, there is no isFinishing guard or outer try, so setter
        // failures reach the caller, and no image is set.
        final DialogHandler dialog = new DialogHandler(activity, R.style.full_screen_dialog);
        dialog.setDialogView(new DialogEventListener() {
            @Override
            public void onPositiveButtonClicked(View v) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName()));
                    // The result returns to onActivityResult with request code 200. On a
                    // successful launch this listener does not dismiss the dialog; it is dismissed
                    // here only when the launch throws.
                    activity.startActivityForResult(intent, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }

            // Empty, so the negative button leaves the dialog open and records nothing.
            @Override
            public void onNegativeButtonClicked(View v) {
            }
        });
        dialogHandler = dialog;
        dialogHandler.setTitle(String.valueOf(params.get("title")),
                ((Boolean) params.get("showTitle")).booleanValue());
        dialogHandler.setDescription(String.valueOf(params.get("desc")),
                (Boolean) params.get("showDesc"));
        dialogHandler.setPositiveButton(String.valueOf(params.get("posBtn")),
                (Boolean) params.get("showPos"));
        dialogHandler.setNegativeButton(String.valueOf(params.get("negBtn")),
                (Boolean) params.get("showNeg"));
        if (show) {
            dialogHandler.show();
        }
    }
}
