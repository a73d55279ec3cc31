/*
 * Shows the quiz for one offer in the offers pager and reports a correct answer to the server.
 * onCreate reads the arguments and looks up the offer's AppMessage in the stored API response.
 * onCreateView then reads userMessage and appMessage to fill the header, question and answer list.
 * The button handler checks the row recorded by onItemClick. A correct answer starts the
 * completion request through the shared cancelableCallback, and a successful reply saves the new
 * response, refreshes the action bar and swaps this screen for the result fragment.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.OfferItemsPagerActivity;
import com.welvivan.ladooo.adapter.QuizAnsListAdapter;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.welvivan.model.UserMessage;
import com.mitazo.Genie;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OffersQuizFragment extends MainFragment implements AdapterView.OnItemClickListener {

    /**
     * Pager position from the arguments, handed on unchanged to the result fragment after a
     * successful completion.
     */
    int mPosition;
    private static final String ARG_PARAM = "position";
    String appId;

    AppMessage appMessage;
    UserMessage userMessage;

    private OnAdQuizFinished mListener;
    private ListView answerList;
    private QuizAnsListAdapter optionsAdapter;
    private Button quizNextOrFinishBtn;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private boolean isChecked = false;
    Activity mActivity;
    /**
     * Index of the chosen answer row; -1 means nothing has been picked yet. onItemClick sets it,
     * and the button handler shows a toast while it is still -1.
     */
    int answerPosition = -1;
    private boolean onCancel = false;



    /**
     * Puts the position and app id in the arguments Bundle so onCreate can read them back,
     * including when the system recreates the fragment.
     */
    public static OffersQuizFragment newInstance(int position, String appId) {
        OffersQuizFragment fragment = new OffersQuizFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM, position);
        args.putString("appId", appId);
        fragment.setArguments(args);
        return fragment;
    }

    public OffersQuizFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_PARAM);
            appId = getArguments().getString("appId");
        }
        // Any exception from loading the stored response or from the lookup is only logged, so
        // userMessage, appMessage and options can stay unset.
        try {
            APIResponseMessage responseMessage = PulsaFreeUtils
                    .loadAPIResponseMessage();
            userMessage = responseMessage.userMessage;
            // appId is the key into the user's app map; an id not in the map gives a null
            // appMessage.
            appMessage = userMessage.appMap.get(appId);
            // The launcher icon shows while the image loads and if it fails. The image is cached
            // in memory and on disk, decoded as RGB_565 and faded in over 300 ms.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
                    .showImageOnFail(R.drawable.ic_launcher)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();

        } catch (Exception e) {
            StatsWrapper.logException(e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The attached activity is kept for the click handlers and for the Retrofit callback,
        // which run outside the view setup.
        this.mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer_quiz, container, false);
        TextView walletInfo = (TextView) view.findViewById(R.id.offerWalletInfoTxt);
        // The wallet total after this offer is the current balance plus the offer's top-up, for
        // example 10 + 2.5 = 12.5.
        Double totalEarning = userMessage.balance + appMessage.topupValue;
        // The offer may carry its own walletInfo text, and the formatted resource string is the
        // default. Any "~" in the result is replaced with the currency code and total, so a
        // template like "Earn up to ~" becomes "Earn up to USD 12.5" (shown with currencyDecimal
        // places).
        String info = (String) appMessage.getValue(
                "walletInfo",
                String.format(getString(R.string.walletInfo),
                        userMessage.currencyCode,
                        TextUtils.formatValue(totalEarning, userMessage.currencyDecimal)));
        info = info.replace("~", userMessage.currencyCode + " " + TextUtils.formatValue(totalEarning, userMessage.currencyDecimal));
        walletInfo.setText(info);

        TextView walletRibbonTxt = (TextView) view.findViewById(R.id.offerWalletRibbonTxt);
        String ribbonTxt = String.format(getString(R.string.offer_ribbon_txt), userMessage.currencyCode, TextUtils.formatValue(appMessage.topupValue, userMessage.currencyDecimal));
        walletRibbonTxt.setText(ribbonTxt);

        ImageView imgView = (ImageView) view.findViewById(R.id.offerThumbImg);
        imageLoader.displayImage(appMessage.imageUrl, imgView, options, new SimpleImageLoadingListener());

        TextView tittleText = (TextView) view.findViewById(R.id.offerTittleTxt);
        tittleText.setText(appMessage.name);


        TextView description = (TextView) view.findViewById(R.id.offerDescriptionTxt);
        description.setText(appMessage.description);

        TextView answerInfo = (TextView) view.findViewById(R.id.offerUserInfoTxt);
        answerInfo.setText(getString(R.string.quiz_ansinfo_txt));

        String quesTitleTxt = String.format(getString(R.string.quiz_ques_txt));
        TextView quesTtl = (TextView) view.findViewById(R.id.offerQuizQuesTemplate);
        quesTtl.setText(quesTitleTxt);

        TextView quesTxt = (TextView) view.findViewById(R.id.offerQuizQuestionTxt);
        quesTxt.setText(appMessage.question);

        answerList = (ListView) view.findViewById(R.id.quizAnswerList);
        answerList.setDivider(null);
        // Single choice mode, together with setItemChecked in onItemClick, keeps at most one
        // answer row checked.
        answerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        answerList.setOnItemClickListener(this);
        optionsAdapter = new QuizAnsListAdapter(mActivity, appMessage.answers);
        answerList.setAdapter(optionsAdapter);

        quizNextOrFinishBtn = (Button) view.findViewById(R.id.quizNextOrFinishBtn);
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        // A non-empty question labels the button Finish and logs the "Quiz.Finish" screen. An
        // empty one labels it Next and logs "Quiz.Next". Both log the app id.
        if (appMessage.question.length() >0 ) {

            StatsWrapper.logScreen(mActivity, "Quiz.Finish", params);
            quizNextOrFinishBtn.setText(getString(R.string.finish_txt));
        } else {

            StatsWrapper.logScreen(mActivity, "Quiz.Next", params);
            quizNextOrFinishBtn.setText(getString(R.string.next_txt));
        }
        quizNextOrFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerPosition == -1) {
                    Toast.makeText(mActivity, getString(R.string.offer_quiz_incomplete_txt), Toast.LENGTH_LONG).show();

                } else if (answerPosition != -1 && appMessage.answers[answerPosition].trim().equalsIgnoreCase(appMessage.correctAnswer.trim())) {
                    // Reached when the chosen answer matches correctAnswer after trimming both and
                    // ignoring case, so " Paris " matches "paris".
                    Map<String, String> params = new HashMap<>();
                    params.put("appId", appMessage.appId);
                    params.put("userId", userMessage.id);
                    String eventName = "ad.done";
                    // The first offer ever completed logs "ad.done.1" and sets the flag, so every
                    // later one logs "ad.done". The flag is set before the server replies.
                    if (!LadoooContext.getInstance().getFirstOfferComplete()) {
                        eventName = "ad.done.1";
                        LadoooContext.getInstance().setFirstOfferComplete(true);
                    }

                    StatsWrapper.logEvent(mActivity, eventName, params);
                    PulsaFreeLoader.showSpinnerDialog(mActivity, true);
                    // One timestamp is used both to derive the secret key and as its own request
                    // parameter, so the two always agree.
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    // The completion request sends the correct answer, offer id and device
                    // identifier. Its reply goes to cancelableCallback, which hides the spinner
                    // shown just above.
                    getAdService().complete(appMessage.correctAnswer, appMessage.id, DeviceUtils.getIdentifier(mActivity),
                            PulsaFreeUtils.getSecretKey(mActivity, timestamp), timestamp, cancelableCallback);

                } else {
                    // Wrong answer: the chosen answer text is logged. The error text comes from
                    // Genie, with the local string resource as the fallback.
                    Map<String, String> params = new HashMap<>();
                    params.put("appId", appMessage.appId);
                    params.put("ans", appMessage.answers[answerPosition]);
                    StatsWrapper.logEvent(mActivity, "quiz.wrong", params);
                    String msg = Genie.getInstance().getStringValue("quiz_offer_details", "quiz_incorrext_answer", getString(R.string.adquiz_err_wrong_answer));
                    DialogFactory.getInstance().showErrorDialog(mActivity, msg);

                }
            }
        });
        Button quizBackBtn = (Button) view.findViewById(R.id.quizBackBtn);
        quizBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply defers to the host activity's own back handling.
                mActivity.onBackPressed();

            }
        });
        return view;
    }

    public interface OnAdQuizFinished {

        public void onCheckAdQuizStatus(AppMessage appMessage, boolean isNext);

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Records the tapped row for the button handler and re-enables the button.
        // notifyDataSetChanged lets the adapter redraw the rows with the new checked state.
        quizNextOrFinishBtn.setEnabled(true);
        answerList.setItemChecked(position, true);
        answerPosition = position;
        optionsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared completion callback is cancelled when the fragment is destroyed, and the
        // field is then cleared.
        cancelableCallback.cancel();
        cancelableCallback = null;
    }

    /**
     * Wraps the Retrofit callback that handles the reply to the completion request started by the
     * button handler.
     */
    CancelableCallback<APIResponseMessage> cancelableCallback = new CancelableCallback<APIResponseMessage>(new Callback<APIResponseMessage>() {
        @Override
        public void success(APIResponseMessage apiResponseMessage, Response response) {
            PulsaFreeLoader.dismissSpinnerDialog();
            // The status is compared ignoring case. On success the new response is written back so
            // later loads of the stored response see the updated balance.
            if (apiResponseMessage.status.equalsIgnoreCase("success")) {
                //update wallet balance
                PulsaFreeUtils.writeAPIResponseMessage(apiResponseMessage);
                // Toolbar and fragment changes are posted to the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The host is cast to OfferItemsPagerActivity to refresh its toolbar
                            // with the returned user data. Any exception in this block, including
                            // a failed cast, is logged rather than thrown.
                            OfferItemsPagerActivity activity = (OfferItemsPagerActivity) mActivity;
                            activity.updateActionBar(activity.getToolbar(), true, apiResponseMessage.userMessage);

                            OfferItemResultFragment offerFragment = OfferItemResultFragment.newInstance(mPosition, appId, true);
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            // Pops the whole back stack, inclusive, before the replace, so Back
                            // from the result screen does not return to this quiz.
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.replace(R.id.fragment_container, offerFragment);
                            // commitAllowingStateLoss lets the swap go ahead even if the activity
                            // has already saved its state by the time the reply arrives.
                            transaction.commitAllowingStateLoss();

                        } catch (Exception e){
                            StatsWrapper.logException(e);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // A reply that is not "success" shows the server's own message in an error dialog.
                PulsaFreeLoader.dismissSpinnerDialog();
                DialogFactory.getInstance().showErrorDialog(mActivity, apiResponseMessage.message);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            try {
                // With no localized message, the http_io_err resource text is used. The regex
                // keeps what follows the first colon, so "SocketTimeoutException: timeout" becomes
                // " timeout" with its leading space.
                PulsaFreeLoader.dismissSpinnerDialog();
                // show the part of the error text after the first colon
                DialogFactory.getInstance().showErrorDialog(mActivity, (error.getLocalizedMessage() != null ? error.getLocalizedMessage() : mActivity.getString(R.string.http_io_err)).replaceFirst("^[^:]*:", ""));
            } catch (Exception e){
                // Failures while showing the dialog, such as a missing activity, are logged
                // instead of crashing the callback.
                StatsWrapper.logException(e);
                e.printStackTrace();
            }
        }
    });
}
