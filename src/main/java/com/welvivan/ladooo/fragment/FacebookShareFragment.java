/*
 * Drives a Facebook login followed by a link share, and reports the outcome either to a
 * caller-supplied listener or as a sharing reward. One CallbackManager receives both login and
 * share results, and these reach it only through onActivityResult. Every entry point stores the
 * share model and flags in fields and then calls performPublish. If a current token with the
 * public_profile permission exists, performPublish goes straight on; otherwise it starts a login
 * whose success callback continues the same way. Continuing means either posting the pending
 * action, normally the link, or, when loginOnly is false, handing the token to the listener.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.helper.FacebookInfoInterface;
import com.welvivan.ladooo.model.FacebookShareInfoModel;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.model.APIResponseMessage;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FacebookShareFragment extends MainFragment {

    /**
     * The single permission requested at login and looked for by hasPublishPermission.
     */
    private final String PERMISSION = "public_profile";
    String facebook_msg, appId;
    Activity mActivity;
    Bundle savedInstanceState;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    FacebookInfoInterface facebookInfoInterface;
    /**
     * Defaults to true, so every path posts the pending action after login unless
     * getProfileFromFacebook is called with false.
     */
    Boolean loginOnly = true;
    /**
     * Receives the result of the token upload made in performPublish.
     */
    CancelableCallback<APIResponseMessage> cancelableCallback = new CancelableCallback<>(new Callback<APIResponseMessage>() {
        @Override
        public void success(APIResponseMessage apiResponseMessage, Response response) {
        }

        @Override
        public void failure(RetrofitError error) {

        }
    });
    private FacebookShareInfoModel facebookShareInfoModel;
    /**
     * Chosen by the share methods; handlePendingAction treats null as POST_LINK.
     */
    private PendingAction pendingAction;
    /**
     * Last token seen on login or in performPublish; it is only read back through getAccessToken.
     */
    private AccessToken accessToken;
    /**
     * When true, a finished share neither logs the stats event nor notifies the listener nor
     * grants a reward.
     */
    boolean shareOnly=false;

    public FacebookShareFragment() {
    }

    /**
     * Without appId the argument is absent and getString returns null in onCreate, so a finished
     * share can only report to a listener, never trigger the reward.
     */
    public static FacebookShareFragment newInstance(FacebookShareInfoModel facebookShareInfoModel, Boolean shareOnly) {
        FacebookShareFragment facebookShareFragment = new FacebookShareFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("facebookShareInfoModel", facebookShareInfoModel);
        bundle.putBoolean("shareOnly", shareOnly);
        facebookShareFragment.setArguments(bundle);
        return facebookShareFragment;
    }
    public static FacebookShareFragment newInstance(FacebookShareInfoModel facebookShareInfoModel, Boolean shareOnly ,String appId) {
        FacebookShareFragment facebookShareFragment = new FacebookShareFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("facebookShareInfoModel", facebookShareInfoModel);
        bundle.putBoolean("shareOnly", shareOnly);
        bundle.putString("appId", appId);
        facebookShareFragment.setArguments(bundle);
        return facebookShareFragment;
    }

    /**
     * mActivity is kept for toasts, string lookups and the device and key helpers, so those steps
     * rely on the fragment being attached.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // The same manager is handed to both the share dialog and the login manager, so one
        // forwarded activity result reaches whichever flow is running.
        callbackManager = CallbackManager.Factory.create();

        // Create the ShareDialog object
        shareDialog = new ShareDialog(this);

        // Create the callback for this ShareDialog
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                        // Example: with shareOnly false and a listener set, onMessagePosted(null)
                        // is called. With no listener but an appId from the arguments or the appId
                        // overload, the reward call is made instead. With neither, only the event
                        // is logged.
                        if(!shareOnly) {
                            HashMap<String, String> param = new HashMap<>();
                            StatsWrapper.logEvent(mActivity, "share.fb.complete", param);
                            if(facebookInfoInterface!=null) {

                                facebookInfoInterface.onMessagePosted(null);
                            }else if(appId!=null) {


                                ServiceUtils.getInstance().rewardForSharingInFb(mActivity,appId);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Both cancel callbacks show the same post-cancelled text, so a cancelled
                        // login reads the same as a cancelled post.
                        Toast.makeText(mActivity, mActivity.getString(R.string.facebook_post_cancelled), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(mActivity, "Error" + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });


        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        setAccessToken(loginResult.getAccessToken());
                        // After a login, loginOnly true posts the pending action, while false
                        // passes the raw token string to the listener, which must then be set.
                        if (loginOnly)
                            handlePendingAction();
                        else
                            facebookInfoInterface.onLoggedIn(loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(mActivity, mActivity.getString(R.string.facebook_post_cancelled), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        exception.printStackTrace();

                        Toast.makeText(mActivity, "Error" + exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

        if (this.getArguments() != null) {

            // The model is cast back from its serialized form; getBoolean gives false when
            // shareOnly is missing.
            facebookShareInfoModel = (FacebookShareInfoModel) this.getArguments().get("facebookShareInfoModel");
            shareOnly=this.getArguments().getBoolean("shareOnly");
            appId=this.getArguments().getString("appId");
            // The share starts right away in onCreate, which is after onAttach has set mActivity,
            // since performPublish passes mActivity to the device and key helpers. A fragment
            // recreated from saved state has started it already, so it does not start again.
            if (savedInstanceState == null || !savedInstanceState.getBoolean("shareStarted"))
                shareLadoooOnFacebook(facebookShareInfoModel, shareOnly);
        }
    }

    /**
     * Stores the listener and mode before performPublish because both performPublish and the login
     * callback read them from the fields; with loginOnly false, info must not be null.
     */
    public void getProfileFromFacebook(FacebookInfoInterface info, Boolean loginOnly) {

        this.facebookInfoInterface = info;
        this.loginOnly = loginOnly;

        performPublish();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so a recreated fragment does not repeat the share.
        outState.putBoolean("shareStarted", true);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login and share dialogs return through activity results; without this forwarding,
        // neither callback registered in onCreate would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same steps as the two-argument shareOnFacebook; a listener or appId set by earlier calls
     * stays in the fields and still decides how success is reported.
     */
    public void shareLadoooOnFacebook(FacebookShareInfoModel facebookShareInfoModel,boolean shareOnly) {

        this.shareOnly=shareOnly;
        this.facebookShareInfoModel = facebookShareInfoModel;

        pendingAction=PendingAction.POST_LINK;
        performPublish();
    }




    public void shareOnFacebook(FacebookShareInfoModel facebookShareInfoModel,boolean shareOnly) {
        this.shareOnly=shareOnly;
        this.facebookShareInfoModel = facebookShareInfoModel;

        pendingAction = PendingAction.POST_LINK;
        performPublish();

    }

    /**
     * Setting the listener here makes a finished share, unless shareOnly, report through
     * onMessagePosted rather than the reward, since the listener is checked first.
     */
    public void shareOnFacebook(FacebookShareInfoModel facebookShareInfoModel, FacebookInfoInterface facebookInfoInterface,boolean shareOnly) {
        this.shareOnly=shareOnly;
        this.facebookShareInfoModel = facebookShareInfoModel;
        this.facebookInfoInterface = facebookInfoInterface;
        pendingAction = PendingAction.POST_LINK;
        performPublish();

    }

    /**
     * The reward path runs on success only if no listener was set earlier, as the listener takes
     * precedence in the share callback.
     */
    public void shareOnFacebook(String appId,FacebookShareInfoModel facebookShareInfoModel,boolean shareOnly) {

        this.appId=appId;
        this.shareOnly=shareOnly;
        this.facebookShareInfoModel = facebookShareInfoModel;

        pendingAction = PendingAction.POST_LINK;
        performPublish();

    }
    /**
     * Dialog for typing a message. The listener is stored at once, and the dialog closes only on
     * non-empty text.
     */
    public void showFacebookDialog(final Activity activity, FacebookInfoInterface info){
        this.facebookInfoInterface = info;

        final Dialog dialog=new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.twitt_dialog);
        final Button button = (Button) dialog.findViewById(R.id.btnpost);
        button.setText(getString(R.string.facebook_share_txt));

        final EditText text = (EditText)dialog.findViewById(R.id.twittext);
        text.setLines(3);
        text.setHint(getString(R.string.fb_share_hint));
        text.setSelection(text.getText().length());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces counts as empty, shows the toast and leaves
                // the dialog open; otherwise the trimmed text is kept in facebook_msg.
                facebook_msg=text.getText().toString().trim();  // edittext for writing 
                if(facebook_msg.length()==0)
              {
                  Toast.makeText(mActivity, activity.getString(R.string.twitter_empty),Toast.LENGTH_LONG).show();
                  
              }
                else
                {
                    dialog.dismiss();
                }

            }
        });
      
        

        dialog.show();


    }

    /**
     * True only for a current token whose granted permissions include public_profile; a null token
     * yields false without reading permissions.
     */
    private boolean hasPublishPermission() {
        return AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains(PERMISSION);
    }

    private void performPublish() {

        // Read from the SDK's current token rather than from the accessToken field, which this
        // local shadows.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {

            // The same timestamp string goes into the secret key and is sent beside it, so both
            // describe one moment.
            String currentTimeMillis = String.valueOf(System.currentTimeMillis());

            String identifier = DeviceUtils.getIdentifier(mActivity);

            // The token is uploaded whenever one exists, even if the permission check below then
            // triggers a fresh login.
            getAdService().updateFbToken(
                    accessToken.getToken(),
                    identifier,
                    PulsaFreeUtils.getSecretKey(mActivity, currentTimeMillis),
                    currentTimeMillis,
                    cancelableCallback);

            setAccessToken(accessToken);

            if (hasPublishPermission()) {
                if (loginOnly)
                    handlePendingAction();
                else
                    facebookInfoInterface.onLoggedIn(accessToken.getToken());

            } else {
                // With a token lacking the permission, or with no token at all, a login is
                // started, and its success callback registered in onCreate takes over from here.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(PERMISSION));
            }
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(PERMISSION));
        }
    }


    public void postLink() {
        // A null model posts nothing, and no share callback fires.
        if (facebookShareInfoModel != null) {
            // A null image gives a null Uri instead of being parsed, while the link is parsed
            // unconditionally, so the model is expected to carry one.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(facebookShareInfoModel.getName())
                    .setContentDescription(facebookShareInfoModel.getDescription())
                    .setImageUrl(facebookShareInfoModel.getImage() == null ? null : Uri.parse(facebookShareInfoModel.getImage()))
                    .setContentUrl(Uri.parse(facebookShareInfoModel.getLink()))
                    .build();
            // When the share dialog cannot show link content, nothing is shown and neither success
            // nor cancel is reported.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog.show(linkContent);
            }

        }
    }

    public void postPhoto() {


    }

    public void postVideo() {


    }

    /**
     * Runs after a successful login, or when a permitted token already exists, and only in
     * loginOnly mode.
     */
    final void handlePendingAction() {


        // getProfileFromFacebook never sets an action, so a fragment without one defaults to
        // posting the link.
        if (pendingAction == null)
            pendingAction = PendingAction.POST_LINK;
        PendingAction previouslyPendingAction = pendingAction;

        switch (previouslyPendingAction) {

            case POST_LINK:
                postLink();
                break;
            case POST_PHOTO:
                postPhoto();
                break;
            case POST_VIDEO:
                postVideo();
                break;
        }
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * Kinds of post that handlePendingAction can dispatch; the share methods here select
     * POST_LINK.
     */
    public enum PendingAction {

        POST_LINK, POST_PHOTO, POST_VIDEO

    }
}
