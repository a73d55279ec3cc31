package in.dortarix.godel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import in.dortarix.godel.R;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.core.PaymentDetails;
import in.dortarix.godel.ui.dialog.DortarixSafeDialogManager;
import in.dortarix.godel.ui.uber.Uber;
import in.dortarix.godel.util.SessionInfo;

/**
 * The secure payment browser: loads the payment page (argument "url") in a DortarixWebView and
 * shows the OTP screens below it as child fragments. Other arguments: merchantId, clientId,
 * transactionId, amount, customerEmail, and optionally bank, bankImage and cardBrand.
 */
public class DortarixBrowserFragment extends GodelFragment {

    /** Told once the web view exists, before the payment page loads, so the host can set it up. */
    public interface DortarixWebviewCallback {
        void webviewReady();
    }

    public interface DortarixBackButtonCallback {
        void transactionCancelled();
    }

    public Uber uber;

    private DortarixWebView webView;
    private ViewGroup rootView, fragmentContainer;
    private DortarixSecureFooter dortarixSecureFooter;
    private PaymentDetails paymentDetails;
    private DortarixWebviewCallback webviewCallback;
    private DortarixBackButtonCallback backButtonCallback;
    private boolean manualOtpInputSelected;

    public void setupDortarixWebviewCallbackInterface(DortarixWebviewCallback callback) {
        webviewCallback = callback;
    }

    public void setupDortarixBackButtonCallbackInterface(DortarixBackButtonCallback callback) {
        backButtonCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentDetails = new PaymentDetails(getArguments());
        SessionInfo.getInstance().startSession(getArguments());
        dortarixSecureFooter = new DortarixSecureFooter(this);
        DortarixSafeDialogManager.init(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.dortarix_browser_fragment, container, false);
        fragmentContainer = (ViewGroup) rootView.findViewById(R.id.godel_fragment_container);
        webView = (DortarixWebView) rootView.findViewById(R.id.dortarix_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new DortarixWebViewClient(webView, this));
        uber = new Uber(this, (ViewGroup) rootView.findViewById(R.id.godel_uber));
        if (webviewCallback != null) {
            webviewCallback.webviewReady();
        }
        webView.loadUrl(getArguments().getString("url"));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DortarixSafeDialogManager dialogManager = DortarixSafeDialogManager.getInstance(this);
        dialogManager.dismissDortarixSafeDialog();
        dialogManager.resetSingleton();
    }

    public DortarixWebView getWebView() {
        return webView;
    }

    public DortarixWebViewClient getWebViewClient() {
        return webView == null ? null : webView.getDortarixWebViewClient();
    }

    public PaymentDetails getPaymentDetails() {
        return paymentDetails;
    }

    public DortarixSecureFooter getDortarixSecureFooter() {
        return dortarixSecureFooter;
    }

    public Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.godel_fragment_container);
    }

    public void showSendSmsFragment(String phoneNumber, String message) {
        showFragment(SendSmsFragment.newInstance(phoneNumber, message));
    }

    /** After the OTP was asked for by SMS: the OTP screen, where the OTP that arrives is entered. */
    public void showOtpFragment() {
        showManualOtpFragment();
    }

    public void showManualOtpFragment() {
        showFragment(new ManualOTPFragment());
    }

    /** Closes the OTP screen, if one is shown, and gives the page the whole browser. */
    public void hideOtpFragment() {
        Fragment current = getCurrentFragment();
        if (current != null) {
            getChildFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
            setWebViewHeight();
        }
    }

    private void showFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.godel_fragment_container, fragment)
                .commitAllowingStateLoss();
        setWebViewHeight();
    }

    /** Fits the web view to the room above the screen shown under it, once that is laid out. */
    public void setWebViewHeight() {
        fragmentContainer.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = webView.getLayoutParams();
                params.height = rootView.getHeight() - fragmentContainer.getHeight();
                webView.setLayoutParams(params);
            }
        });
    }

    /** A tap on the screen's footer folds the screen down to its footer, or opens it again. */
    public void setupMinimize(final View screen) {
        screen.findViewById(R.id.godel_footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMinimized(screen, screen.findViewById(R.id.godel_panel).getVisibility() == View.VISIBLE);
            }
        });
    }

    /** A fling down folds the screen, a fling up opens it; not while the OTP box is being typed in. */
    public void setupFling(final View screen) {
        final GestureDetector detector = new GestureDetector(getAttachedActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (manualOtpInputSelected || Math.abs(velocityY) < Math.abs(velocityX)) {
                    return false;
                }
                setMinimized(screen, velocityY > 0);
                return true;
            }
        });
        screen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    private void setMinimized(View screen, boolean minimized) {
        screen.findViewById(R.id.godel_panel).setVisibility(minimized ? View.GONE : View.VISIBLE);
        if (minimized) {
            requestKeyboardHide();
        }
        setWebViewHeight();
    }

    public void setManualOTPInputSelected(boolean selected) {
        manualOtpInputSelected = selected;
    }

    public void requestKeyboardHide() {
        InputMethodManager inputMethodManager = (InputMethodManager) getAttachedActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /** Back cancels the transaction; when askFirst, only once the user confirms. */
    public void dortarixBackPressedHandler(boolean askFirst) {
        if (!askFirst) {
            cancelTransaction();
            return;
        }
        new AlertDialog.Builder(getAttachedActivity())
                .setMessage(R.string.godel_cancel_transaction)
                .setPositiveButton(R.string.godel_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelTransaction();
                    }
                })
                .setNegativeButton(R.string.godel_no, null)
                .show();
    }

    private void cancelTransaction() {
        GodelTracker.getInstance().trackPaymentStatus(getArguments().getString("transactionId"), GodelTracker.PaymentStatus.CANCELLED);
        if (backButtonCallback != null) {
            backButtonCallback.transactionCancelled();
        }
    }
}
