/*
 * Drives the footer shown under a payment browser fragment. setFooter wires the info and help
 * buttons, then fills the card-brand and bank images from the fragment's payment details and the
 * session. One help Dialog is created lazily and reused; its show and cancel listeners hide and
 * restore the help button, and showing or dismissing it reports analytics events. Per-state status
 * texts are stored by setFooterStatusTextOnEvent and read back by setFooterStatusText to update
 * the status line. setFooter must run before setHelpDialogLayout or the dialog listeners fire,
 * since they use the help button it looks up.
 */
package in.dortarix.godel.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import in.dortarix.godel.R;
import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.core.EventType;
import in.dortarix.godel.ui.dialog.DortarixSafeDialogManager;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.godel.util.SessionInfo;

public class DortarixSecureFooter {
    private final String LOG_TAG = DortarixSecureFooter.class.getName();
    DortarixBrowserFragment browserFragment;
    /**
     * Created on the first getHelpDialog call and reused for the life of this footer.
     */
    private Dialog helpDialog;
    /**
     * Assigned in setFooter; setHelpDialogLayout and the dialog listeners use it, so they need
     * setFooter to have run first.
     */
    ImageButton dortarixHelpButton;
    /**
     * Only the waiting text has a default; every other state reads null until
     * setFooterStatusTextOnEvent stores a text for it.
     */
    private String   waitingStateStatusText = "Waiting...",
            acsStateStatusText,
            sendSmsStateStatusText,
            otpStateStatusText,
            otpReceivedStatusText,
            manualOtpStateStatusText;

    public DortarixSecureFooter(DortarixBrowserFragment browserFragment) {
        this.browserFragment = browserFragment;
    }

    /**
     * With helpOption false the help button is hidden and the dialog's show and cancel listeners
     * are not attached, though the click listener is still set.
     */
    public void setFooter(View footerView, boolean helpOption) {
        ImageButton dortarixSecureInfoButton = (ImageButton) footerView.findViewById(R.id.dortarix_secure_info);
        dortarixSecureInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DortarixSafeDialogManager.getInstance(browserFragment).showDortarixSecureDialog();
            }
        });
        dortarixHelpButton = (ImageButton) footerView.findViewById(R.id.dortarix_help);
        if(helpOption)
            setUpHelpDialog();
        else
            dortarixHelpButton.setVisibility(View.GONE);
        dortarixHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog();
            }
        });
        setFooterCardBrand(footerView);
        setFooterBank(footerView);
    }

    /**
     * Order matters: getHelpDialog creates the dialog that setupHelpDialogListeners then uses
     * directly through the field.
     */
    private void setUpHelpDialog(){
        getHelpDialog();
        setupHelpDialogListeners();
    }

    /**
     * Builds the full-screen dialog on the attached activity on the first call; later calls return
     * the same instance.
     */
    public Dialog getHelpDialog() {
        if (helpDialog == null) {
            helpDialog = new Dialog(browserFragment.getAttachedActivity(), R.style.FullScreenDialog);
        }
        return helpDialog;
    }

    /**
     * Picks the help layout by page status, ignoring case, for "acs" or "otp". Any other value
     * keeps the current content view, but the help button is made visible either way.
     */
    public void setHelpDialogLayout(String dortarixPageStatus){
        if(dortarixPageStatus.equalsIgnoreCase("acs"))
            getHelpDialog().setContentView(R.layout.help_acs_fullscreen);
        else if(dortarixPageStatus.equalsIgnoreCase("otp"))
            getHelpDialog().setContentView(R.layout.help_otp_fullscreen);
        dortarixHelpButton.setVisibility(View.VISIBLE);
    }

    /**
     * The "shown" event is tracked before the dialog is shown, so it is sent even if showing then
     * fails; any exception is logged through trackAndLogException and not rethrown.
     */
    public void showHelpDialog() {
        try {
            Event event = new Event().setCategory(Event.Category.GODEL).setAction(Event.Action.CLICK).setLabel("help_dialog").setValue("shown");
            GodelTracker.getInstance().trackEvent(event);
            DortarixLogger.d(LOG_TAG, "Showing help dialog");
            getHelpDialog().setCanceledOnTouchOutside(true);
            getHelpDialog().getWindow().setWindowAnimations(R.style.HelpDialogAnimation);
            getHelpDialog().show();
            // Reads the window attributes after show() and keeps their height while widening the
            // dialog to the full screen width.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(getHelpDialog().getWindow().getAttributes());
            int height = layoutParams.height;
            getHelpDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
            getHelpDialog().findViewById(R.id.help_fullscreen_rootlayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissHelpDialog();
                }
            });
        } catch (Exception e) {
            DortarixLogger.trackAndLogException(LOG_TAG, "Exceptions while showing help dialog", e);
        }
    }

    /**
     * While the dialog is showing the help button is hidden; a cancel brings it back.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void setupHelpDialogListeners() {
        helpDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                dortarixHelpButton.setVisibility(View.GONE);
            }
        });
        helpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dortarixHelpButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Uses cancel() rather than dismiss() so the OnCancelListener runs and the help button
     * reappears. When the dialog is absent or not showing, nothing happens and no event is
     * tracked.
     */
    public void dismissHelpDialog() {
        if (helpDialog != null && helpDialog.isShowing()) {
            helpDialog.cancel();
            DortarixLogger.d(LOG_TAG, "Dismissing help dialog");
            Event event = new Event().setCategory(Event.Category.GODEL).setAction(Event.Action.CLICK).setLabel("help_dialog").setValue("dismiss");
            GodelTracker.getInstance().trackEvent(event);
        }
    }

    /**
     * A non-empty stored text gets two leading spaces, so "Waiting..." shows as "  Waiting...". A
     * null or empty text sets the view INVISIBLE, which keeps its space in the layout.
     */
    public void setFooterStatusText(View footerView, EventType eventType) {
        TextView statusTextView = (TextView) footerView.findViewById(R.id.status);
        String statusText = getFooterStatusTextOnEvent(eventType);
        if ((statusText != null) && (statusText.length() > 0)) {
            statusText = "  " + statusText;
            statusTextView.setText(statusText);
        } else {
            statusTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the brand image only when resourceForBrand finds a drawable; otherwise the image view
     * is left unchanged and only a log line is written.
     */
    public void setFooterCardBrand(View footerView) {
        String cardBrand = String.valueOf(browserFragment.getPaymentDetails().getCardBrand());
        if (cardBrand == null) {
            DortarixLogger.d(LOG_TAG, "CardBrand is null");
            return;
        }
        ImageView cardBrandImageView = (ImageView) footerView.findViewById(R.id.card_brand);
        int resourceId = resourceForBrand(cardBrand);
        if (resourceId != 0) {
            cardBrandImageView.setImageResource(resourceId);
            cardBrandImageView.setVisibility(View.VISIBLE);
        } else {
            DortarixLogger.d(LOG_TAG, "CardBrand image not found for " + cardBrand);
        }
    }

    /**
     * Matches exact, case-sensitive brand names; any other value, such as "visa" in lower case,
     * yields 0, meaning no drawable.
     */
    private int resourceForBrand(String cardBrand) {
        if (cardBrand.equals("VISA"))
            return R.drawable.dortarix_vbv;
        else if (cardBrand.equals("MASTERCARD"))
            return R.drawable.dortarix_mastercard;
        else if (cardBrand.equals("MAESTRO"))
            return R.drawable.dortarix_maestro;
        else if (cardBrand.equals("DINERSCLUB"))
            return R.drawable.dortarix_diners_club;
        else if (cardBrand.equals("DISCOVER"))
            return R.drawable.dortarix_discover;
        else if (cardBrand.equals("JCB"))
            return R.drawable.dortarix_jcb;
        else if (cardBrand.equals("AMEX"))
            return R.drawable.dortarix_amex;
        else
            return 0;
    }

    /**
     * Sets the footer bank image from the session's "bankImage" attribute.
     */
    public void setFooterBank(View footerView) {
        String bankName = browserFragment.getPaymentDetails().getBank();
        String imageName = SessionInfo.getInstance().getSessionAttribute("bankImage");
        DortarixLogger.d(LOG_TAG, "Bank Image - " + imageName);
        // The image name comes from the session, not from bankName; for example "HDFC" yields the
        // resource name "dortarix_hdfc".
        if (bankName == null) {
            DortarixLogger.d(LOG_TAG, "Bank is null");
            return;
        }
        ImageView bankImageView = (ImageView) footerView.findViewById(R.id.bank);
        bankImageView.setImageResource(getImageresource("dortarix_" + imageName));
        bankImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Lowercases the name and looks it up among the app package's drawables; getIdentifier returns
     * 0 when no drawable of that name exists.
     */
    private int getImageresource(String imageName) {
        Context context = browserFragment.getAttachedActivity();
        int imageResourceId = context.getResources().getIdentifier(imageName.toLowerCase(), "drawable", context.getPackageName());
        DortarixLogger.d(LOG_TAG, "Returning Image Source - " + imageResourceId);
        return imageResourceId;
    }

    /**
     * EventType.valueOf throws IllegalArgumentException for a name that matches no constant, and
     * constants outside the six cases are ignored. For example, ("REACHED_OTP_STATE", "Enter OTP")
     * sets otpStateStatusText, which getFooterStatusTextOnEvent later returns for
     * REACHED_OTP_STATE.
     */
    public void setFooterStatusTextOnEvent(String eventName, String footerStatusText) {
        EventType eventType = EventType.valueOf(eventName);
        switch (eventType) {
            case WAITING_FRAGMENT:
                waitingStateStatusText = footerStatusText;
                break;
            case REACHED_ACS_STATE:
                acsStateStatusText = footerStatusText;
                break;
            case REACHED_SEND_SMS_STATE:
                sendSmsStateStatusText = footerStatusText;
                break;
            case REACHED_OTP_STATE:
                otpStateStatusText = footerStatusText;
                break;
            case RECEIVED_OTP:
                otpReceivedStatusText = footerStatusText;
                break;
            case REACHED_MANUAL_OTP_STATE:
                manualOtpStateStatusText = footerStatusText;
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors the setter's six cases. Any other event type gives "", and a state never set gives
     * null; setFooterStatusText treats both as no text.
     */
    public String getFooterStatusTextOnEvent(EventType eventType) {
        String footerStatusText;
        switch (eventType) {
            case WAITING_FRAGMENT:
                footerStatusText = waitingStateStatusText;
                break;
            case REACHED_ACS_STATE:
                footerStatusText = acsStateStatusText;
                break;
            case REACHED_SEND_SMS_STATE:
                footerStatusText = sendSmsStateStatusText;
                break;
            case REACHED_OTP_STATE:
                footerStatusText = otpStateStatusText;
                break;
            case RECEIVED_OTP:
                footerStatusText = otpReceivedStatusText;
                break;
            case REACHED_MANUAL_OTP_STATE:
                footerStatusText = manualOtpStateStatusText;
                break;
            default:
                footerStatusText = "";
                break;
        }
        return footerStatusText;
    }
}
