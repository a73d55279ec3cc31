/*
 * Static helpers that read the cached server response held by LadoooContext and turn it into user
 * settings, each falling back to local preferences, remote config, string resources or device data
 * when the response or a field is missing. writeAPIResponseMessage stamps and stores a response
 * and its config, loadAPIResponseMessage hands it back, and shouldRefresh compares that stamp with
 * an expiry to decide whether to fetch again. initializeRefreshAsync checks the app version first,
 * then posts initialize, which applies country, locale and auth from the response and starts
 * follow-up service calls. The remaining helpers schedule the SMS alarm, delete app data, sign
 * with HMAC, read raw JSON resources, persist objects and commit fragments.
 */
package com.welvivan.ladooo.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.VerifyAuthFragmentActiivty;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.db.LadoooUtils;
import com.welvivan.ladooo.db.RechargeContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.lab.ConfigHolder;
import com.welvivan.ladooo.recharge.RechargeModel;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.Experiment;
import com.welvivan.service.SMSService;
import com.mitazo.Genie;
import com.mitazo.base.device.DeviceInfo;
import com.mitazo.base.util.ObjectUtil;
import com.google.gson.JsonParser;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;
import com.parse.SaveException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Holds only static members; the single field, userDataModel, is shared by the whole process.
 */
public class PulsaFreeUtils implements PulsaFreeConstants {

    /**
     * Country code and locale come through this class's own fallback chains, so the profile sent
     * to Genie matches what the rest of the app uses. initialize calls this only when its flag is
     * true.
     */
    public static void updateUserProfile(Activity activity) {
        HashMap<String, Object> userProfile = new HashMap<>();
        userProfile.put("clientId",  DeviceUtils.getIdentifier(activity));
        userProfile.put("countryCode", getCountryCode(activity));
        userProfile.put("locale", getLocale(activity));
        Genie.getInstance().updateUserProfile(userProfile);
        Genie.getInstance().trackEvent("signed_up");
    }

    /**
     * Null when nothing is cached or the cached response has no user message.
     */
    public static String getUserId() {
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        return apiResponseMessage != null && apiResponseMessage.userMessage != null ? apiResponseMessage.userMessage.id : null;
    }

    public static String getEmail() {
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        // Emails containing "welvivan.com", or none, give way to the locally stored email.
        return apiResponseMessage != null && apiResponseMessage.getUserMessage() != null && apiResponseMessage.getUserMessage().getEmail() != null && !apiResponseMessage.getUserMessage().getEmail().contains("welvivan.com") ? apiResponseMessage.getUserMessage().getEmail(): LadoooContext.getInstance().getUserEmail();
    }

    /**
     * Returns false at once when the launching intent carries verified=true; otherwise the result
     * depends on the experiment, the cached response and the stored auth.
     */
    public static Boolean isOtpEnabled(Activity activity) {

        if (activity.getIntent().hasExtra("verified") && activity.getIntent().getExtras().getBoolean("verified")) {
            return false;
        }
        Experiment experiment = ConfigHolder.getInstance().getConfigMessage().getExperiment("mobile.verify.offer", null);
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        // && binds tighter than ||, so a missing auth alone gives true. Example: response cached,
        // mobile verified, experiment present, auth set gives (false || false) && true || false,
        // which is false.
        return ((apiResponseMessage != null && apiResponseMessage.getUserMessage() != null && !apiResponseMessage.getUserMessage().getMobileVerified()) || apiResponseMessage == null) && experiment != null || DataUtils.getAuth(activity) == null;
    }

    /**
     * Read as (experiment present and login not verified) or no auth, so a missing auth returns
     * true even when the experiment is absent.
     */
    public static Boolean isOtpEnabledForRecharge(Activity activity) {
        Experiment experiment = ConfigHolder.getInstance().getConfigMessage().getExperiment("mobile.verify.recharge", null);
        return experiment != null && !LadoooContext.getInstance().getLoginVerified() || DataUtils.getAuth(activity) == null;
    }

    /**
     * True only when all four hold: a cached response, the profile not yet completed locally, the
     * server enabling profiles, and the Genie flag recharge_screen/enable_profile, which defaults
     * to false.
     */
    public static Boolean isProfileEnabled(Activity activity) {
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        return apiResponseMessage != null && !LadoooContext.getInstance().isProfileCompleted() && apiResponseMessage.getUserMessage().isProfileEnabled() && Genie.getInstance().getBooleanValue("recharge_screen", "enable_profile", false);
    }


    /**
     * The fallback resource name is built from the resolved country code; for "ID" it is
     * "prefix_ID".
     */
    public static String getCountryPrefix(Context context) {
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        return apiResponseMessage != null && apiResponseMessage.getUserMessage() != null && apiResponseMessage.getUserMessage().getCountryPrefix() != null ? apiResponseMessage.getUserMessage().getCountryPrefix(): TextUtils.getString(context, "prefix_" + getCountryCode(context));
    }

    /**
     * This method and the Boolean getters that follow give FALSE when there is no cached response
     * or user message.
     */
    public static Boolean getCurrencyDecimal() {
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        return apiResponseMessage != null && apiResponseMessage.userMessage != null ? apiResponseMessage.getUserMessage().getCurrencyDecimal() : Boolean.FALSE;
    }

    public static String getCurrencyImg(Context context, String country) {
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        // Uses the server's image when present, otherwise the URL TextUtils derives for the given
        // country.
        return apiResponseMessage != null && apiResponseMessage.getUserMessage() != null && apiResponseMessage.getUserMessage().getCurrencyImg() != null ? apiResponseMessage.getUserMessage().getCurrencyImg(): TextUtils.getImageUrl(context, country);
    }

    public static String getCurrencyImgUrl(Context context, String country) {

        String countryCode = PulsaFreeUtils.getCountryCode(context);
        // The Genie key in group "currency_type" joins the argument and the resolved code; "X"
        // with country code "IN" gives "X_IN". The TextUtils URL is the default when the key is
        // absent.
        return Genie.getInstance().getStringValue("currency_type", String.format("%s_%s", country, countryCode), TextUtils.getImageUrl(context, country));
    }

    public static Boolean getCurrencyFormatter() {
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        return apiResponseMessage != null && apiResponseMessage.userMessage != null ? apiResponseMessage.getUserMessage().getCurrencyFormatter() : Boolean.FALSE;
    }

    public static Boolean enableFbLogin() {
        APIResponseMessage apiResponseMessage = PulsaFreeUtils.loadAPIResponseMessage();
        return apiResponseMessage != null && apiResponseMessage.userMessage != null ? apiResponseMessage.getUserMessage().getFbLogin() : Boolean.FALSE;
    }

    public static Boolean checkSender() {
        APIResponseMessage apiResponseMessage = PulsaFreeUtils.loadAPIResponseMessage();
        return apiResponseMessage != null && apiResponseMessage.getUserMessage() != null ? apiResponseMessage.getUserMessage().isCheckSender(): false;
    }

        /**
         * The server's currency code is returned here; on API 11 and above,
         * writeAPIResponseMessage has already replaced it with the currency symbol.
         */
        public static String getCurrencySymbol(Context context) {
        String currencySymbol = null;
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        if (apiResponseMessage != null && apiResponseMessage.getUserMessage() != null) {
            currencySymbol = apiResponseMessage.getUserMessage().getCurrencyCode();
        } else {
            currencySymbol = TextUtils.getString(context, "currency_" + getCountryCode(context));
        }

        return currencySymbol;
    }

    /**
     * Order of precedence: server value, then the code initialize stored in LadoooContext, then
     * the SIM's IMSI prefix.
     */
    public static String getCountryCode(Context context) {
        String countryCode;
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        if (apiResponseMessage != null && apiResponseMessage.userMessage != null && apiResponseMessage.userMessage.countryCode != null) {
            countryCode = apiResponseMessage.userMessage.countryCode;
        } else if (LadoooContext.getInstance().getCountryCode() != null) {
            countryCode = LadoooContext.getInstance().getCountryCode();
        } else {
            String imsi = DeviceInfo.getIMSIInfo(context);
            // With no IMSI, or a prefix not listed here, the result is "IN"; for example, "510…"
            // gives "ID" and "311…" gives "US".
            if (imsi != null && imsi.startsWith("510")) {
                countryCode="ID";
            } else if (imsi != null && (imsi.startsWith("310") || imsi.startsWith("311") || imsi.startsWith("346") || imsi.startsWith("204"))) {
                countryCode="US";
            } else {
                countryCode = "IN";
            }
        }

        return countryCode;
    }


    /**
     * modifiedAt is the time writeAPIResponseMessage stored the response. Example with the
     * default: stored 13 hours ago, 46,800,000 ms is at least 43,200,000 ms, so this returns true.
     * A cached response with no user message returns false.
     */
    public static boolean shouldRefresh() {
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        Date currentTime = Calendar.getInstance().getTime();
        if (apiResponseMessage == null || (apiResponseMessage != null && apiResponseMessage.userMessage != null && (currentTime.getTime() - apiResponseMessage.modifiedAt.getTime()) >= (Double) apiResponseMessage.userMessage.getParamsValue("expiresAt", 43200000.0))) {
            // Refresh once the configured expiry period (default 12 hours) has passed.
            return true;
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * throw is the "not installed" answer.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled ;
    }

    /**
     * With destroy false and no existing PendingIntent, an alarm starts SMSService 5 s from now
     * and then every 30 s. ELAPSED_REALTIME does not wake a sleeping device. With destroy true,
     * the alarm is cancelled. Every exception is swallowed.
     */
    public static void startSMSService(Context context, boolean destroy) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            // cancel only matches a PendingIntent with the same request code and intent, so
            // scheduling and cancelling both rely on this one construction.
            PendingIntent pendingIntent = PendingIntent.getService(context, 1112222, new Intent(context, SMSService.class), PendingIntent.FLAG_IMMUTABLE);
            if (!destroy && !isServiceRunning(context))
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 5000L, 30000L, pendingIntent);
            else if (destroy)
                alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
        }
    }


    public static void clearApplicationData(Context context) {
        // Delete everything in the app data directory except "lib" and "genie_exp.dat"
        try {
            // The cache directory's parent is the app's data directory, so its children are the
            // app's top-level folders and files.
            File cache = context.getCacheDir();
            File appDir = new File(cache.getParent());
            if (appDir.exists()) {
                String[] children = appDir.list();
                for (String s : children) {
                    if (!s.equals("lib") && !s.equals("genie_exp.dat")) {
                        PulsaFreeUtils.deleteDir(new File(appDir, s));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works depth-first and stops at the first child that cannot be removed, returning false and
     * leaving the remaining children in place. A plain file skips the loop and is deleted
     * directly.
     */
    public static boolean deleteDir(File dir) {
        try {
            if (dir!= null && dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * FLAG_NO_CREATE makes getService return null instead of creating an intent. The result
     * therefore shows whether a matching PendingIntent for SMSService with request code 1 exists.
     */
    public static boolean isServiceRunning(Context context) {
        return PendingIntent.getService(context, 1,
                new Intent(context, SMSService.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    public static boolean isAppAvailable(Activity activity, Intent intent) {
        final PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                0);
        // True when at least one activity can handle the intent.
        return list.size() > 0;
    }

    public static Double getBalance() {
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        if (apiResponseMessage != null) {
            // Gives the cached balance, or 0.0 when nothing is cached.
            return apiResponseMessage.userMessage.balance;

        } else {
            return 0.0D;
        }
    }

    public static String getBalanceAsString() {

            APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
            if (apiResponseMessage != null) {
                // Formats with the user's decimal setting, then removes every comma; a formatted
                // "1,250" comes back as "1250". Null when nothing is cached.
                return TextUtils.formatValue(apiResponseMessage.userMessage.balance, apiResponseMessage.userMessage.currencyDecimal).replaceAll(Pattern.quote(","), "");
            } else {
                return null;
            }
    }

    /**
     * Precedence here differs from getCountryCode: the user's chosen language wins over the server
     * locale, and the device locale comes last.
     */
    public static String getLocale(Context context) {
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        if (LadoooContext.getInstance().getLangPrefs() != null) {
            return LadoooContext.getInstance().getLangPrefs();
        } else if (apiResponseMessage != null && apiResponseMessage.userMessage != null && apiResponseMessage.userMessage.locale != null) {
            return apiResponseMessage.userMessage.locale;
        } else {
            return DeviceInfo.getDeviceLocale(context);
        }
    }

    /**
     * The text a failed request shows: what follows the first ':' of its message, up to the next
     * one, the whole message when it has no ':', or the network error text when it has none.
     */
    public static String getErrorText(Context context, RetrofitError error) {
        String message = error.getLocalizedMessage() != null ? error.getLocalizedMessage() : context.getString(R.string.http_io_err);
        // Example: "java.net.UnknownHostException: Unable to resolve host" gives " Unable to
        // resolve host", keeping its leading space.
        String[] parts = message.split(":");
        return parts.length > 1 ? parts[1] : message;
    }

    /**
     * Signs the client string with HMAC-SHA256, keyed by "<device identifier>~<auth with every $
     * removed>". When no auth is stored, a fixed fallback string is used instead. Returns null
     * when signing throws.
     */
    public static String getSecretKey(Context context, String client) {
        String secretKey = null;
        try {
            String auth = DataUtils.getAuth(context);
            if (auth == null) {
                auth = "DEFAULT_AUTH_PLACEHOLDER";
            }

            // trim drops the trailing newline that Base64.DEFAULT appends.
            secretKey = generateHmacSHA256Signature(client,
                    DeviceUtils.getIdentifier(context)
                            + "~" + auth.replaceAll("\\$", "")).trim();
        } catch (GeneralSecurityException e) {
        }
        return secretKey;
    }

    /**
     * A SHA-256 MAC is 32 bytes, which Base64 encodes as 44 characters, so the result is those 44
     * characters plus a newline. A missing UTF-8 charset is rethrown as GeneralSecurityException.
     */
    public static String generateHmacSHA256Signature(String data, String key)
            throws GeneralSecurityException {
        byte[] hmac = null;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);
            hmac = mac.doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(hmac, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * True as soon as any network reports CONNECTED; a missing manager or an empty list gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
            if (netInfo != null) {
                for (NetworkInfo ni : netInfo) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Copies the raw resource "welvivan" as UTF-8 in 1024-char chunks. After an IOException,
     * whatever was read so far is returned.
     */
    public static String loadJSONFromAsset(Context context) {
        InputStream is = context.getResources().openRawResource(R.raw.welvivan);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return writer.toString();

    }


    /**
     * Lines are joined without their line breaks, using the platform default charset. After an
     * IOException, the text read up to that point is returned.
     */
    public static String getJSONStringFromRaw(Context context, int resource) {
        InputStream inputStream = context.getResources().openRawResource(resource);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String receiveString ="";
        StringBuilder stringBuilder = new StringBuilder();
        try {
            while ( (receiveString = bufferedReader.readLine()) != null ) {
                stringBuilder.append(receiveString);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();

    }

    /**
     * Runs once per installation: after "userId" is stored, later calls skip it. The response must
     * carry a user message. A failed save is only printed.
     */
    public static void initDevice(APIResponseMessage apiResponseMessage, Context context) {
        if (ParseInstallation.getCurrentInstallation() != null && !ParseInstallation.getCurrentInstallation().containsKey("userId")) {
            ParseInstallation.getCurrentInstallation().put("userId", apiResponseMessage.userMessage.id);
            ParseInstallation.getCurrentInstallation().put("deviceId", DeviceInfo.getDeviceId(context));
            ParseInstallation.getCurrentInstallation().put("countryCode", PulsaFreeUtils.getCountryCode(context));
            ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
                @Override
                public void done(SaveException e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static Boolean isNotificationReceived(Activity activity) {
        // True when the launch extras carry a serializable "notificationModel".
        return activity.getIntent().getExtras() != null && activity.getIntent().getExtras().getSerializable("notificationModel") != null;
    }

    public static void updateRefreshParamsAsync(final Context context) {
        // new Handler() binds to the calling thread's Looper, so the call runs later on that same
        // thread rather than in the background. The caller must be on a thread that has a Looper.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ServiceUtils.getInstance().updateRefreshParams(context);
            }
        });
    }

    /**
     * Always passes true, so initialize also sends the user profile to Genie.
     */
    public static void initializeAsync(final Activity activity, final APIResponseMessage apiResponseMessage) {

        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                initialize(activity, apiResponseMessage, true);
            }
        });
    }

    /**
     * A version below minVersion shows only the forced-upgrade dialog. A newer release not yet
     * prompted for shows the upgrade dialog. In neither case is initialize posted; only the final
     * branch runs it.
     */
    public static void initializeRefreshAsync(final Activity activity, final APIResponseMessage apiResponseMessage, final boolean notification) {

        int currentVersion = DeviceInfo.getVersionCode(activity);

        // Show Force Upgrade Dialog.
        if (currentVersion < apiResponseMessage.getUserMessage().getMinVersion()) {
            DialogFactory.getInstance().showForceUpgradeDialog(activity);
        } else {
            // Upgrade Dialog.
            int latestVersionAPI = apiResponseMessage.getUserMessage().getLatestVersion();
            // Each release is offered once. Example: current 40, minimum 35, latest 42, stored 41
            // shows the dialog and stores 42; on the next launch 42 > 42 is false, so startup
            // continues.
            if (currentVersion < latestVersionAPI && latestVersionAPI > LadoooContext.getInstance().getUpdateVersionCode()) {
                DialogFactory.getInstance().showUpgradeDialog(activity, 3, null);
                // The stored version is read from the cached response, not from the argument.
                LadoooContext.getInstance().setUpdateVersionCode(PulsaFreeUtils.loadAPIResponseMessage().getUserMessage().getLatestVersion());
            } else {
                Experiment experiment = ConfigHolder.getInstance().getConfigMessage().getExperiment("mobile.verify.offer", null);
                // Opens the verification screen for result with request code 14 when the offer
                // experiment exists or no auth is stored. initialize is posted either way.
                if (experiment != null || DataUtils.getAuth(activity) == null) {
                    Intent intent = new Intent(activity, VerifyAuthFragmentActiivty.class);
                    activity.startActivityForResult(intent, 14);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.stay);
                }

                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        initialize(activity, apiResponseMessage, notification);
                    }
                });

            }
        }
    }
    /**
     * Every step shares one try block, so an exception skips all the steps after it and is only
     * printed.
     */
    public static void initialize(Activity activity, APIResponseMessage apiResponseMessage, boolean isNotificationReceived) {
        try {
            // Fetch the current day's app moments.
            ServiceUtils.getInstance().getCurrentDayAppMoments(activity);

            // Update request for refresh params.
            PulsaFreeUtils.updateRefreshParamsAsync(activity);

            LadoooContext.getInstance().setVersionCode(apiResponseMessage.getUserMessage().getLatestVersion());

            // Update event list.
            EventHelper.updateEventList(activity, (Double) apiResponseMessage.userMessage.getParamsValue("eventVersion", null));

            // Stores the country code that getCountryCode falls back to when no response is
            // cached. A saved language preference overrides the server locale.
            LadoooContext.getInstance().setCountryCode(apiResponseMessage.userMessage.countryCode);
            if (LadoooContext.getInstance().getLangPrefs() == null) {
                DeviceUtils.setLocale(activity, apiResponseMessage.userMessage.locale, false);
            } else {
                DeviceUtils.setLocale(activity, LadoooContext.getInstance().getLangPrefs(), false);
            }

            // The response's requestId becomes the stored auth, which isOtpEnabled and
            // getSecretKey read.
            if (apiResponseMessage.requestId != null) {
                DataUtils.setAuth(activity, apiResponseMessage.requestId);
            }

            // Retry a pending referral status update.
            if (LadoooContext.getInstance() != null && LadoooContext.getInstance().getReferral() != null
                    && LadoooContext.getInstance().getReferral().get("status").equals("-1") && Integer.valueOf(LadoooContext.getInstance().getReferral().get("tries").toString()).intValue() < 10) {
                ServiceUtils.updateReferStatus(activity, (String) LadoooContext.getInstance().getReferral().get("shareCode"));
            }

            LadoooUtils.getInstance().updateFailedApps(activity);
            // the user's segment rules; once fetched, the periodic background jobs are scheduled
            ServiceUtils.getInstance().getUserInfo(activity);

            if (isNotificationReceived) {
                PulsaFreeUtils.updateUserProfile(activity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing is cached, otherwise the response LadoooContext holds.
     */
    public static APIResponseMessage loadAPIResponseMessage() {
        APIResponseMessage apiResponseMessage = LadoooContext.getInstance().getApiResponseMessage();
        if (apiResponseMessage == null) {
            return null;
        } else {
            return apiResponseMessage;
        }
    }

    /**
     * Only responses with a user message are stored; any other response is dropped, config
     * included. On API 11 and above, currencyCode is overwritten with currencySymbol before
     * storing.
     */
    public static void writeAPIResponseMessage(APIResponseMessage apiResponseMessage) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && apiResponseMessage.userMessage != null) {
            apiResponseMessage.userMessage.currencyCode = apiResponseMessage.userMessage.currencySymbol;
        }

        if (apiResponseMessage.userMessage != null) {

            if (apiResponseMessage.configMessage != null) {
                ConfigHolder.getInstance().setConfigMessage(apiResponseMessage.configMessage);
            }

            // This timestamp is what shouldRefresh measures elapsed time from.
            apiResponseMessage.modifiedAt = Calendar.getInstance().getTime();
            LadoooContext.getInstance().setApiResponseMessage(apiResponseMessage);
        }
    }

    // the last model written, for when the file can't be read back
    private static List<Map> userDataModel;

    /**
     * The file is read first. If it cannot be read, the in-memory copy from the last write is
     * returned, which is null in a process that has not written one.
     */
    public static List<Map> loadUserDataModel() {

        List<Map> rawDataModel = new ObjectUtil<List<Map>>().readObjects("/data/data/com.welvivan.ladooo/PulsaRawDataModel.dat");
        if ( rawDataModel == null ) {
            return userDataModel;
        }
        return rawDataModel;

    }

    public static void writeUserDataModel(List<Map> dataModel) {
        // The memory copy is set before the file write, so loadUserDataModel can still return it
        // if the write fails.
        userDataModel = dataModel;
        new ObjectUtil<List<Map>>().writeObjects(dataModel, "/data/data/com.welvivan.ladooo/PulsaRawDataModel.dat");
    }

    /**
     * Recharge state lives only in RechargeContext; these two methods just set and read it.
     */
    public static void writeRechargeModel(RechargeModel rechargeModel) {

        RechargeContext.getInstance().setRechargeModel(rechargeModel);
    }

    public static RechargeModel loadRechargeModel() {

        return RechargeContext.getInstance().getRechargeModel();
    }

    /**
     * Parses the raw "events" resource with Gson, then converts it through org.json into nested
     * maps. Returns null on JSONException.
     */
    public static Map writeJsonToMap(Context context) {
        Map<String, Object> map = null;
        try {
            JsonParser parser = new JsonParser();
            InputStream resourceReader = context.getResources().openRawResource(R.raw.events);
            Reader reader = new BufferedReader(new InputStreamReader(resourceReader));
            // Gson's JsonParser returns a JsonElement; its JSON text is read into an org.json
            // JSONObject.
            JSONObject json = new JSONObject(parser.parse(reader).toString());
            map = jsonToMap(json);
            return map;
        } catch (JSONException e) {
            return map;
        }
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        // JSONObject.NULL gives an empty map instead of a conversion.
        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Nested objects become maps recursively, but arrays stay JSONArray, including any objects
     * inside them. Example: {"a":{"b":1},"c":[{"d":2}]} gives a = map {b=1} and c = the JSONArray
     * unchanged.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Thin wrappers over ObjectUtil for any object and path.
     */
    public static void writeObjectToDisk(String filePath, Object objectData) {
        new ObjectUtil<Object>().writeObjects(objectData, filePath);
    }

    public static Object readObjectFromDisk(String filePath) {
        return new ObjectUtil<Object>().readObjects(filePath);
    }

    /**
     * Bonus points granted on top of the balance (user params "bonusPoints"), null when none; a
     * redeem paid from them leaves the balance as it is.
     */
    public static Object bonusPoints() {
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        return apiResponseMessage != null && apiResponseMessage.userMessage != null ? apiResponseMessage.userMessage.getParamsValue("bonusPoints", null) : null;
    }

    /**
     * Takes a redeemed amount off the cached balance until the next refresh brings the server's.
     */
    public static void deductBalance(Double amount) {
        APIResponseMessage apiResponseMessage = loadAPIResponseMessage();
        if (apiResponseMessage != null && apiResponseMessage.userMessage != null && apiResponseMessage.userMessage.balance != null) {
            // Example: balance 100.0 and amount 30.0 leave 70.0. modifiedAt is not updated, so
            // shouldRefresh keeps its previous timing.
            apiResponseMessage.userMessage.balance = apiResponseMessage.userMessage.balance - amount;
            LadoooContext.getInstance().setApiResponseMessage(apiResponseMessage);
        }
    }

    /**
     * The activity must be a FragmentActivity or the cast throws. The fragment replaces whatever
     * is in the container and can be undone with Back only when addToBackStack is true.
     */
    public static void commitFragment(Activity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
