/*
 * Hosts a pager of offer detail pages built from the stored API response's app map, opened at a
 * chosen app id or position. onCreate picks the start page: an "appId" argument wins, then the
 * "position" argument, and with no arguments at all the host activity's "item_position" extra.
 * onCreateView loads the response, builds the adapter, selects the page, turns off swiping and
 * records later page changes in mPosition. Activity results are passed on to each child page.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.adapter.OfferItemsViewPagerAdapter;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.views.CustomViewPager;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.UserMessage;

import java.util.HashMap;
import java.util.List;

public class OffersItemPagerFragment extends MainFragment {
	
	Activity mActivity;
        
    private OfferItemsViewPagerAdapter offerItemsViewPagerAdapter;
    
    /**
     * Static, so it is shared by all instances and points at the pager of the most recently
     * created view.
     */
    public static CustomViewPager offerItemsViewPager;

    UserMessage usrMessage;
    /**
     * The start page, which stays 0 when neither the arguments nor the intent supply one.
     */
    int mPosition = 0;
    
    private static final String ARG_PARAM = "position";
	private String appId;

    @Override
    public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Stored here because onCreate, which runs after attach, may read the host activity's
            // intent.
            this.mActivity = activity;
    }


    @Override
    public void onDetach() {
            super.onDetach();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * 
     * @return A new instance of fragment OffersItemPagerFragment.
     */
    public static OffersItemPagerFragment newInstance(int position) {
    		OffersItemPagerFragment fragment = new OffersItemPagerFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_PARAM, position);
            fragment.setArguments(args);
            return fragment;
    }
    
    public static OffersItemPagerFragment newInstance(String appId) {
		OffersItemPagerFragment fragment = new OffersItemPagerFragment();
        Bundle args = new Bundle();
        args.putString("appId", appId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	
    	// Each result is forwarded to every child fragment. getFragments can return null when no
    	// child has been added, hence the check.
    	List<Fragment> fragments = getChildFragmentManager().getFragments();
    	if(fragments != null) {
        	for(Fragment fragment : fragments) {
        		fragment.onActivityResult(requestCode, resultCode, intent);
        	}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
            	// An app id, when present, wins over any position, so position is read only when
            	// no appId was stored.
            	if(getArguments().getString("appId") != null) {
            		appId = getArguments().getString("appId");
            	} else {
                    mPosition = getArguments().getInt(ARG_PARAM);
            	}
            }
            else {
            	// This is used only when no arguments were set at all, and it keeps 0 if the
            	// intent lacks the extra.
            	mPosition = mActivity.getIntent().getIntExtra("item_position", mPosition);
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.fragment_offeritems_pager, container, false);
                  
        try
        {
        
        	// If nothing is stored, usrMessage stays null, the adapter line throws, the catch logs
        	// it, and the layout is returned without an adapter.
        	APIResponseMessage resp = PulsaFreeUtils.loadAPIResponseMessage();
			if(resp != null) {
				usrMessage = resp.userMessage;
			}
            
        	offerItemsViewPager = (CustomViewPager) view.findViewById(R.id.pagerOffers);

            offerItemsViewPagerAdapter = new OfferItemsViewPagerAdapter(mActivity, getChildFragmentManager(), 
            		usrMessage.appMap);
            offerItemsViewPager.setAdapter(offerItemsViewPagerAdapter);
            
            if(appId != null) {
            	// The page index is found by giving the adapter the app looked up by id in the
            	// same map it was built from.
            	offerItemsViewPager.setCurrentItem(offerItemsViewPagerAdapter.getPosition(
            			usrMessage.appMap.get(appId)));
            }
            else {
            	offerItemsViewPager.setCurrentItem(mPosition);
            }
            // With swiping off, page changes come only from code such as setCurrentItem.
            offerItemsViewPager.setPagingEnabled(false);
            offerItemsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state)
                {
                	// The swipe event is logged only the first time, using a flag held in
                	// LadoooContext.
                	if(!LadoooContext.getInstance().getFirstPagerSwipe()) {
	                    HashMap<String, String> params = new HashMap<String, String>();
	            		StatsWrapper.logEvent(mActivity, "offers.pagerswipe", params);
	            		
	                    LadoooContext.getInstance().setFirstPagerSwipe(true);
                	}
                    
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(int position)
                {
                    // This keeps mPosition equal to the page currently shown.
                    mPosition = position;

                }

            });
        } catch (Exception e) {
        	StatsWrapper.logException(e);
			e.printStackTrace();
		}

        return view;
   }

    

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
}
