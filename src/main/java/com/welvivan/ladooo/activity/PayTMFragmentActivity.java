/*
 * Hosts PayTMFragment in the fragment container, with the toolbar wallet button disabled. It may
 * then launch OTP verification (request 14) and profile completion (request 15) for results, both
 * during the same onCreate. onActivityResult stores each outcome in LadoooContext and finishes the
 * screen when a launched step does not come back OK with "verify" true.
 */
package com.welvivan.ladooo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.fragment.PayTMFragment;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.model.APIResponseMessage;

import java.util.HashMap;
import java.util.Map;

public class PayTMFragmentActivity extends MainFragmentActivity {

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setTheme(R.style.MyThemeInner);
	setContentView(R.layout.fragment_container);
	
	Toolbar toolBar = getCToolBar(this);
	if(toolBar!=null) {
		// Disables the toolbar's wallet button while this screen is shown.
		TextView walletTv = (TextView) toolBar.findViewById(R.id.btn_ab_wallet);
		walletTv.setEnabled(false);
	}
	
	APIResponseMessage responseMessage	= PulsaFreeUtils.loadAPIResponseMessage();
	if (responseMessage!=null)
		updateActionBar(toolBar, true, responseMessage.getUserMessage());
	ActionBar actionBar = getSupportActionBar();
	if(actionBar != null)
	{
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}
	
	FragmentManager fm = getSupportFragmentManager();
	FragmentTransaction ft;
			
		ft = fm.beginTransaction();
		// replace, unlike add, removes any fragment already in the container, so a recreated
		// activity holds one PayTMFragment.
		ft.replace(R.id.fragment_container, new PayTMFragment());
		ft.commitAllowingStateLoss();
		// OTP verification is started only when PulsaFreeUtils reports it is enabled for recharge,
		// and not again when the activity is recreated; its result arrives as request 14.
		if (savedInstanceState == null && PulsaFreeUtils.isOtpEnabledForRecharge(this)) {
			startActivityForResult(new Intent(getApplicationContext(), VerifyAuthFragmentActiivty.class), 14);
		}
	if (savedInstanceState == null && PulsaFreeUtils.isProfileEnabled(this)) {
		Map<String,String> argArr =  new HashMap<>();
		// The event is logged with an empty attribute map just before the profile screen is
		// launched.
		StatsWrapper.logEvent(this,"recharge.profile",argArr);
		startActivityForResult(new Intent(this, ProfileActivity.class), 15);
	}
}

@Override
protected void onResume() {
	super.onResume();
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home:
        onBackPressed();
        break;
	default:
		break;
    }
    return super.onOptionsItemSelected(item);
} 
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			// 14: OTP verification, 15: profile completion
			if (requestCode == 14) {
				// A missing or false "verify" extra, or any non-OK result, finishes the recharge
				// screen.
				if (resultCode == RESULT_OK) {
					boolean verify = intent.getBooleanExtra("verify", false);
					Log.v("@@@@", "Is Verified: OnResult" + verify);
					if (verify) {
						LadoooContext.getInstance().setLoginVerified(true);
					} else {
						finish();
						LadoooContext.getInstance().setLoginVerified(false);
					}
				}else {
					finish();
				}
			}
			else if(requestCode == 15){
				if (resultCode == RESULT_OK) {
					// The profile screen reports completion through the same "verify" extra key
					// that the OTP screen uses.
					boolean verify = intent.getBooleanExtra("verify", false);
					Log.v("@@@@", "Is Verified: OnResult" + verify);
					if (verify) {
						LadoooContext.getInstance().setProfileCompleted(true);
					} else {
						finish();
						LadoooContext.getInstance().setProfileCompleted(false);
					}
				}else {
					// Any non-OK result, including a cancel, counts as an incomplete profile and
					// closes the screen.
					finish();
					LadoooContext.getInstance().setProfileCompleted(false);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			StatsWrapper.logException(e);
		}
	}
}
