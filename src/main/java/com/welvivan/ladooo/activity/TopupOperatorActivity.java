/*
 * Lets the user pick an operator and, when there is a choice, a circle, then returns both to the
 * calling screen. The options come from the redeem options held by RechargeContext. One ListView
 * is reused: it first shows an operator adapter, and after a tap it may be switched to a circle
 * adapter. The click listener tells the two stages apart through adapter.isOperator(). The picks
 * are kept in the operator and circle fields until finishActivity puts them into the result. Any
 * exception during setup is only printed.
 */
package com.welvivan.ladooo.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.adapter.NetworkListAdapter;
import com.welvivan.ladooo.db.RechargeContext;
import com.welvivan.ladooo.recharge.Circles;
import com.welvivan.ladooo.recharge.Operators;
import com.welvivan.ladooo.recharge.RedeemOptions;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.model.APIResponseMessage;

public class TopupOperatorActivity extends MainFragmentActivity {

	ListView listView;
	NetworkListAdapter adapter;
	/**
	 * Set on the first tap and kept while the circle stage runs, so both choices go back together.
	 */
	Operators operator;
	/**
	 * Stays null when the services offer no circles at all.
	 */
	Circles circle;
	/**
	 * Toolbar title view; its text changes from the operator prompt to the circle prompt when the
	 * second stage starts.
	 */
	TextView titleTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyThemeInner);
		setContentView(R.layout.activity_operator);

		try {
			Toolbar cToolBar = getCToolBar(this);
			if (cToolBar != null) {
				titleTxt = (TextView) cToolBar.findViewById(R.id.img_ab_logo);
				titleTxt.setText(getString(R.string.your_operator_txt));
				Typeface type = Typeface.createFromAsset(getAssets(),
						"fonts/gt_medium.otf");
				titleTxt.setTypeface(type);
				titleTxt.setTextSize(17f);
			}
			APIResponseMessage msg = PulsaFreeUtils.loadAPIResponseMessage();
			if (msg != null) {
				updateActionBar(cToolBar, true, msg.userMessage);
			}
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
			}

			listView = (ListView) findViewById(R.id.list_network);

			final RedeemOptions redeemOptions = RechargeContext.getInstance()
					.getRedeemOptions();

			// The first adapter gets the operator list, a null circle list and the "operators"
			// tag; the circle adapter later swaps these roles.
			adapter = new NetworkListAdapter(getApplicationContext(),
					redeemOptions.getServices().getOperators(), null,
					"operators");
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// First pick an operator, then a circle if more than one is offered
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (adapter.isOperator()) {
						operator = (Operators) listView.getAdapter()
								.getItem(position);
						// With 3 circles the list switches to circles and the screen stays open.
						// With exactly 1, that circle is taken without asking. With 0, the result
						// carries a null circle.
						if (redeemOptions.getServices().getCircles().size() > 1) {
							titleTxt.setText(getString(R.string.your_circle_txt));
							adapter = new NetworkListAdapter(
									getApplicationContext(), null,
									redeemOptions.getServices().getCircles(),
									"circles");
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else {
							if (redeemOptions.getServices().getCircles().size() == 1) {
								circle = redeemOptions.getServices()
										.getCircles().get(0);
							}
							finishActivity();
						}

					} else {
						circle = (Circles) listView.getAdapter().getItem(
								position);
						finishActivity();
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both extras are put as they are, so the caller must handle a null circle.
	 */
	final void finishActivity() {
		Intent data = new Intent();
		data.putExtra("operator", operator);
		data.putExtra("circle", circle);
		setResult(RESULT_OK, data);
		finish();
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

}
