/*
 * Shows a profile form with four single-choice sections (age, gender, occupation, relationship
 * status) and records the user's picks before sending them on. On creation it asks the ad service
 * for the profile definition. It falls back to the bundled raw profile JSON when the reply is
 * empty, the call fails or building the request throws. updateProfileUI turns each section into a
 * row of styled radio buttons, and every initial or later check goes through updateProfileDetails
 * into the shared profileDetails map. setProfileDetails enables saving once that map holds four
 * keys, and saving or a Facebook login swaps in a completion screen whose button returns RESULT_OK
 * to the host activity.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.helper.FacebookInfoInterface;
import com.welvivan.ladooo.utils.AnimationUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.mitazo.Genie;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileFragment extends FacebookShareFragment {

    /**
     * Made visible in both request callbacks and left as the layout sets it until then.
     */
    View fullView;
    /**
     * Set in onAttach and used for resources, toasts and the activity result, so the methods here
     * assume the fragment is attached.
     */
    Activity mActivity;
    private TextView jobTitleTxt;
    private TextView ageTitleTxt;
    private TextView relTitleTxt;
    private TextView genderTitleTxt;
    /**
     * Holds one button per year of age, and each button's id is that age.
     */
    RadioGroup ageView;
    private RadioGroup genderView;
    private RadioGroup jobView;
    private RadioGroup relView;
    private TextView saveBtn;
    private TextView fbBtn;
    /**
     * The form screen; updateSecondScreen hides it and shows secondScreen, the completion screen.
     */
    private View firstScreen;
    private View secondScreen;
    private WebView completeAnim;
    private TextView completeTxt;
    private TextView completeBtn;

    /**
     * Sorts option maps ascending by "id". The cast requires each id to be a Double, as Gson
     * produces for JSON numbers in a raw Map, and a missing id throws.
     */
    public Comparator<Map<String, Object>> mapComparator = new Comparator<Map<String, Object>>()
    {
        public int compare(final Map<String, Object> m1, final Map<String, Object> m2)
        {
            return ((Double) m1.get("id")).compareTo((Double) m2.get("id"));
        }
    };

    public ProfileFragment() {
        // Required empty public constructor

    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        fullView = rootView.findViewById(R.id.profile_view);
        ageTitleTxt = (TextView) rootView.findViewById(R.id.age_title);
        genderTitleTxt = (TextView) rootView.findViewById(R.id.gender_title);
        jobTitleTxt = (TextView) rootView.findViewById(R.id.job_title);
        relTitleTxt = (TextView) rootView.findViewById(R.id.rel_title);
        ageView = (RadioGroup) rootView.findViewById(R.id.age_details);
        genderView = (RadioGroup) rootView.findViewById(R.id.gender_details);
        jobView = (RadioGroup) rootView.findViewById(R.id.job_details);
        relView = (RadioGroup) rootView.findViewById(R.id.rel_details);
        saveBtn = (TextView) rootView.findViewById(R.id.profile_save_btn);
        // Save stays disabled until all four sections have a choice; setProfileDetails turns it
        // on.
        saveBtn.setOnClickListener(this);
        saveBtn.setEnabled(false);
        fbBtn = (TextView) rootView.findViewById(R.id.fb_signin_btn);

        fbBtn.setOnClickListener(this);
        firstScreen = rootView.findViewById(R.id.profile_first_view);
        firstScreen.setVisibility(View.VISIBLE);
        secondScreen = rootView.findViewById(R.id.profile_second_view);
        secondScreen.setVisibility(View.GONE);
        completeAnim = (WebView) rootView.findViewById(R.id.profile_complete_icon);
        completeTxt = (TextView) rootView.findViewById(R.id.profile_complete_text);
        completeBtn = (TextView) rootView.findViewById(R.id.profile_complete_btn);
        completeBtn.setOnClickListener(this);
        // Only starts the load; the option buttons are added when the request answers.
        initialize();
        return rootView;
    }

    private void initialize() {
        try {

            HashMap dParams = new HashMap();
            StatsWrapper.logScreen(mActivity,"Profile",dParams);
            // The spinner is dismissed in each of the three outcome paths: success, failure and
            // the catch block.
            PulsaFreeLoader.showSpinnerDialog(mActivity, Boolean.FALSE);

            // The same timestamp string is passed to the signature helper and to the request, so
            // both must use this one value.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String token = DeviceUtils.getIdentifier(mActivity);
            String signature = PulsaFreeUtils.getSecretKey(mActivity, timestamp);


            getAdService().getProfile(token, signature, timestamp, new CancelableCallback<Map>(new Callback<Map>() {
                @Override
                public void success(Map profile, Response response) {
                    PulsaFreeLoader.dismissSpinnerDialog();
                    fullView.setVisibility(View.VISIBLE);
                    Map profileInfo = null;
                    // An empty or null reply falls back to the bundled definition, so the form
                    // still gets its sections.
                    if (profile == null || profile.isEmpty() || profile.size() == 0) {
                        profileInfo = new Gson().fromJson(PulsaFreeUtils.getJSONStringFromRaw(mActivity, R.raw.profile), Map.class);
                    } else {
                        profileInfo = profile;
                    }
                    updateProfileUI(profileInfo);

                }

                @Override
                public void failure(RetrofitError error) {
                    PulsaFreeLoader.dismissSpinnerDialog();
                    fullView.setVisibility(View.VISIBLE);
                    Map profileInfo = new Gson().fromJson(PulsaFreeUtils.getJSONStringFromRaw(mActivity, R.raw.profile), Map.class);
                    updateProfileUI(profileInfo);
                }
            }));

        } catch (Exception e) {
            // A throw while the request is being built is handled synchronously with the same
            // bundled fallback.
            e.printStackTrace();
            PulsaFreeLoader.dismissSpinnerDialog();
            Map profileInfo = new Gson().fromJson(PulsaFreeUtils.getJSONStringFromRaw(mActivity, R.raw.profile), Map.class);
            updateProfileUI(profileInfo);
        }
    }

    /**
     * Builds all four sections from profile, where each of "age", "gender", "occupation" and
     * "rel_status" holds a "description" title and an "options" list. A missing section, or a
     * value of an unexpected type, throws, is logged and stops the build at that point. Sections
     * built before it stay on screen, while later sections and all change listeners, which are
     * attached last, are left unset.
     */
    final void updateProfileUI(Map profile) {
        try {
            //generate age list
            Map ageInfo = (Map) profile.get("age");
            ageTitleTxt.setText(String.valueOf(ageInfo.get("description")));
            List<Map<String, Object>> ageList = (List<Map<String, Object>>) ageInfo.get("options");
            // Sorting the ranges first makes the expanded years come out in option id order.
            Collections.sort(ageList, mapComparator);
            



            // Expands each age range into one entry per year. Example: option {id 2.0, minValue
            // 18.0, maxValue 24.0, selectedValue 21.0} yields seven entries with Integer ids 18 to
            // 24, each with parentId 2.0 and selected 21.0.
            final List<Map> tmpList = new ArrayList<Map>();

            for (Map item : ageList) {
                int fromInt = ((Double)item.get("minValue")).intValue();
                int toInt = ((Double)item.get("maxValue")).intValue();

                // Both bounds are inclusive, and a minValue above maxValue adds no entries.
                for (int age=fromInt; age<=toInt; age++) {
                    Map newAgeInfo = new HashMap();
                    // The age itself becomes the button id, so the change listener can map a
                    // checked id back to its entry.
                    newAgeInfo.put("id", age);
                    newAgeInfo.put("parentId", item.get("id"));
                    newAgeInfo.put("selected", item.get("selectedValue"));
                    newAgeInfo.put("name", String.valueOf(age));
                    tmpList.add(newAgeInfo);
                }
            }

            final HorizontalScrollView view = (HorizontalScrollView) mActivity.findViewById(R.id.ageList);

            for (Map item : tmpList) {
                RadioButton radioButton = new RadioButton(mActivity);
                radioButton.setId(((Integer)item.get("id")).intValue());
                radioButton.setText(String.valueOf(item.get("name")));
                // Only the year equal to the range's selectedValue is checked, and a null
                // selectedValue checks nothing; in the example only button 21 is checked.
                if (item.containsKey("selected") && item.get("selected") != null &&
                        ((Integer)item.get("id")).intValue() == ((Double)item.get("selected")).intValue()) {
                    radioButton.setChecked(Boolean.TRUE);
                }

                // Change listeners are attached only after every button exists, so initial checks
                // are recorded here by hand; the example stores age {id 2, name "21"}.
                if (radioButton.isChecked()) {
                    updateProfileDetails("age", ((Double)item.get("parentId")).intValue(), String.valueOf(radioButton.getId()));
                }

                updateUI(radioButton, R.drawable.profile_bg_selector);
                ageView.addView(radioButton);
            }

            // The 100 ms delay gives the newly added buttons time to be laid out, so getLeft and
            // getTop hold real positions before scrolling.
            view.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // With no age checked, it falls back to the button whose id is 17. If no
                    // button has that id, the list is left unscrolled.
                    int selectedId = ageView.getCheckedRadioButtonId() == -1 ? 17 : ageView.getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton)  ageView.findViewById(selectedId);
                    if (radioButton == null)
                        return;

                    int y,x;
                    if (selectedId == 17) {
                      // The fallback button is scrolled 40 px past its left edge.
                      x = radioButton.getLeft() + 40;
                      y = radioButton.getTop() + 40;
                      view.scrollTo(x,y);
                    } else {
                      // A checked age is scrolled to 100 px before its left edge, so it sits inset
                      // rather than flush with the view's edge.
                      x = radioButton.getLeft() - 100;
                      y = radioButton.getTop() - 100;
                      view.scrollTo(x,y);
                    }
                }
            }, 100L);

            //generate age list end!

           // get Gender info
            Map genderInfo = (Map) profile.get("gender");
            genderTitleTxt.setText(String.valueOf(genderInfo.get("description")));
            List<Map> genderList = (List<Map>) genderInfo.get("options");

            for (Map item : genderList) {
                RadioButton radioButton = new RadioButton(mActivity);
                // Gender, occupation and relationship ids come from the option's Double id; only
                // age buttons use Integer ids.
                radioButton.setId(((Double)item.get("id")).intValue());
                radioButton.setText(String.valueOf(item.get("name")));
                // The cast requires "selected" to be a Boolean, so a null or missing value throws
                // and ends the build here.
                radioButton.setChecked(((Boolean) item.get("selected")).booleanValue());
                if (radioButton.isChecked()) {
                    updateProfileDetails("gender", radioButton.getId(), radioButton.getText().toString());
                }
                updateUI(radioButton, R.drawable.profile_bg_selector);
                genderView.addView(radioButton);
            }

            // get Job info

            Map occuInfo = (Map) profile.get("occupation");
            jobTitleTxt.setText(String.valueOf(occuInfo.get("description")));

            List<Map> occuList = (List<Map>) occuInfo.get("options");

            for (Map item : occuList) {
                RadioButton radioButton = new RadioButton(mActivity);
                radioButton.setId(((Double) item.get("id")).intValue());
                radioButton.setText(String.valueOf(item.get("name")));
                radioButton.setChecked(((Boolean) item.get("selected")).booleanValue());

                if (radioButton.isChecked()) {
                    updateProfileDetails("job",radioButton.getId(), radioButton.getText().toString());
                }

                // The oval background plus the wider horizontal padding set right after it give
                // occupation options a different look from the other sections.
                updateUI(radioButton, R.drawable.profile_bg_oval_selector);
                radioButton.setPadding((int) mActivity.getResources().getDimension(R.dimen.padding_xlarge),
                        (int) mActivity.getResources().getDimension(R.dimen.padding),
                        (int) mActivity.getResources().getDimension(R.dimen.padding_xlarge),
                        (int) mActivity.getResources().getDimension(R.dimen.padding));
                jobView.addView(radioButton);
            }

            // get Relationship Status

            Map relInfo = (Map) profile.get("rel_status");

            relTitleTxt.setText(String.valueOf(relInfo.get("description")));

            List<Map> relList = (List<Map>) relInfo.get("options");

            for (Map item : relList) {
                RadioButton radioButton = new RadioButton(mActivity);
                radioButton.setId(((Double)item.get("id")).intValue());
                radioButton.setText(String.valueOf(item.get("name")));
                radioButton.setChecked(((Boolean) item.get("selected")).booleanValue());
                if (radioButton.isChecked()) {
                    updateProfileDetails("relStatus", radioButton.getId(), radioButton.getText().toString());
                }
                updateUI(radioButton, R.drawable.profile_bg_selector);
                relView.addView(radioButton);
            }

            // From here on, user changes update the same map as the initial checks and replace the
            // entry under the section's key.
            ageView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked age back to its entry, whose "id" is the age itself.
                    Map item = null;
                    for (Map age : tmpList)
                        if (((Integer) age.get("id")).intValue() == checkedId)
                            item = age;
                    // The loop keeps the last entry matching checkedId. The map gets the range's
                    // option id plus the age as text, so checking 30 in a range with id 3 stores
                    // age {id 3, name "30"}.
                    updateProfileDetails("age", ((Double)item.get("parentId")).intValue(), String.valueOf(checkedId));
                }
            });

            genderView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    updateProfileDetails("gender", checkedId, radioButton.getText().toString());
                }
            });

            jobView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    updateProfileDetails("job",checkedId, radioButton.getText().toString());
                }
            });

            relView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    updateProfileDetails("relStatus", checkedId, radioButton.getText().toString());
                }
            });

        } catch (Exception e) {
            // Logged rather than rethrown, so a malformed definition leaves a partly built form
            // instead of crashing the fragment.
            StatsWrapper.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Applies the shared option look: asset font, centred text, the given background, a
     * transparent button drawable that hides the radio circle, a small left and a regular right
     * margin, 16 sp text and a text color state list.
     */
    private void updateUI(RadioButton radioButton, int resId) {

        radioButton.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/gt_medium.otf"));

        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setBackgroundResource(resId);
        radioButton.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
        layoutParams.setMargins((int) mActivity.getResources().getDimension(R.dimen.margin_small), 0
                , (int) mActivity.getResources().getDimension(R.dimen.margin) , 0);
        radioButton.setLayoutParams(layoutParams);

        radioButton.setTextSize(16.0f);
        radioButton.setTextColor(mActivity.getResources().getColorStateList(R.drawable.profile_text_selector));
    }

    /**
     * Records one section's choice as {id, name} under key in the shared map, then hands the map
     * to setProfileDetails so the save state is rechecked. The keys used are age, gender, job and
     * relStatus, and repeats overwrite, so the map size counts distinct sections.
     */
    final void updateProfileDetails(String key, Integer itemId,
                              String itemName) {
        Map profileIn = new HashMap();
        profileIn.put("id", itemId);
        profileIn.put("name", itemName);
        Map profDet = getProfileDetails();
        profDet.put(key, profileIn);
        setProfileDetails(profDet);
    }

    /**
     * Shared selection state, created lazily by getProfileDetails, filled by updateProfileDetails
     * and read when saving.
     */
    private Map profileDetails;


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Sends and caches the same map and marks the profile complete before showing the
        // completion screen.
        if (view == saveBtn) {
            ServiceUtils.getInstance().updateProfile(mActivity, getProfileDetails());
            LadoooContext.getInstance().setProfileInfo(getProfileDetails());
            LadoooContext.getInstance().setProfileCompleted(true);
            updateSecondScreen();
        } else if (view == fbBtn) {
            // Gives the Facebook flow the callback below, whose onLoggedIn shows the completion
            // screen without going through the save path.
            getProfileFromFacebook(facebookInfoInterface, Boolean.FALSE);
        } else if (view == completeBtn) {
            // Reports success with "verify" set to true to the caller of the host activity, then
            // closes it.
            Intent result = new Intent();
            result.putExtra("verify", true);
            mActivity.setResult(Activity.RESULT_OK, result);
            mActivity.finish();
        }
    }

    private FacebookInfoInterface facebookInfoInterface = new FacebookInfoInterface() {
        @Override
        public void onMessagePosted(String result) {

        }

        @Override
        public void onLoggedIn(String result) {
            // The long toast confirms the Facebook login while the completion screen is swapped
            // in.
            Toast.makeText(mActivity, mActivity.getString(R.string.new_profile_fb_complete_txt), Toast.LENGTH_LONG).show();
            updateSecondScreen();
        }
    };

    /**
     * Hides the form, shows the completion screen, plays a GIF in the WebView, fills the text and
     * button, then animates both in.
     */
    final void updateSecondScreen() {
        firstScreen.setVisibility(View.GONE);
        secondScreen.setVisibility(View.VISIBLE);

        // The %s receives the asset URI, and the image is drawn 111 wide by 150 high.
        String htmlString = "<html><body style=\"text-align: center; background-color: null; vertical-align: middle;\"><img src = \"%s\" height=\"150\" width=\"111\"/></body></html>";

        String uri = "file:///android_asset/" + "ic_profile_complete.gif";

        completeAnim.loadDataWithBaseURL("",
                String.format(htmlString, uri),
                "text/html",
                "UTF-8", "");

        // The lookups use the "profile_screen" group and pass the bundled resource string along.
        completeTxt.setText(Genie.getInstance().getStringValue("profile_screen","profile_screen_complete_txt",
                getString(R.string.new_profile_complete_txt)));
        completeBtn.setText(Genie.getInstance().getStringValue("profile_screen","profile_screen_complete_btn",
                getString(R.string.new_profile_complete_btn_txt)));

        // Each view gets a slide-down and then a fade-in.
        AnimationUtils.getInstance().slideDown(mActivity, completeTxt);
        AnimationUtils.getInstance().fadeIn(mActivity, completeTxt);

        AnimationUtils.getInstance().slideDown(mActivity, completeBtn);
        AnimationUtils.getInstance().fadeIn(mActivity, completeBtn);

    }


    /**
     * Creates the map on first use, so callers never receive null.
     */
    public Map getProfileDetails() {
        if (profileDetails == null) {
            profileDetails = new HashMap();
        }
        return profileDetails;
    }

    /**
     * Stores the map, then enables and restyles save once it holds exactly four entries, one per
     * section. Nothing here disables it again, and 18 is a raw pixel padding rather than a
     * dimension resource.
     */
    public void setProfileDetails(Map profileDetails) {
        this.profileDetails = profileDetails;
        if (profileDetails.size() == 4) {
            saveBtn.setEnabled(true);
            saveBtn.setBackgroundResource(R.drawable.btn_bg);
            saveBtn.setPadding(18, (int) mActivity.getResources().getDimension(R.dimen.padding),
                    18, (int) mActivity.getResources().getDimension(R.dimen.padding));
        }
    }



}
