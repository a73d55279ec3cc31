/*
 * Loads the backend feedback page in a WebView, signed with the device id, a timestamp-derived key
 * and the timestamp. The appId and topupValue from an "uri" intent extra are added when that extra
 * names an appId. A spinner shows while pages load and is dismissed at full progress or when a
 * page finishes. Backend links stay in the WebView and all others open in the external browser.
 * The page calls back through the "AndroidFunction" bridge, and Back steps through the WebView's
 * history.
 */
package com.welvivan.ladooo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;

@SuppressLint("SetJavaScriptEnabled")
public class FeedbackFragment extends MainFragment {

	private WebView mWebView;
	
	/**
	 * Set in onAttach to the host activity; onCreateView and every callback use it, so they assume
	 * the fragment is attached.
	 */
	FragmentActivity mActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.actiivty_webview_loader, container, false);
		
		mWebView = (WebView)view.findViewById(R.id.webView);
		
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
		toolbar.setVisibility(View.GONE);
		
		// Dismissed by onProgressChanged at 100 or by onPageFinished.
		PulsaFreeLoader.showSpinnerDialog(mActivity, true);
		
        mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		
	    mWebView.setWebChromeClient(new WebChromeClient() {
	        @Override
	        public void onProgressChanged(WebView view, int progress) {
	            if (progress == 100) {
	            	PulsaFreeLoader.dismissSpinnerDialog();
	            }
	        }
	        
	        // JavaScript alerts appear as an HTML dialog, and the result is confirmed at once so
	        // the page script continues without waiting.
	        @Override
	        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	        {
	            Log.d("WELadooo", "onJsAlert(" + view + ", " + url + ", " + message + ", " + result + ")");
	            
	            DialogFactory.getInstance().showHTMLDialog(mActivity, message);

	            result.confirm();
	            return true;
	        };
	    });
		
		// Page scripts reach this object as window.AndroidFunction; on API 17 and above only its
		// @JavascriptInterface methods are callable.
		JavaScriptInterface jsi = new JavaScriptInterface(mActivity);
		mWebView.addJavascriptInterface(jsi, "AndroidFunction");
		
		String timestamp = String.valueOf(System.currentTimeMillis());
		String helpUrl = String.format(PulsaFreeConstants.backendUrl() + "/api/v2/feedback?apiKey=%s&signature=%s&salt=%s",
				DeviceUtils.getIdentifier(mActivity),
				PulsaFreeUtils.getSecretKey(mActivity, timestamp),
				timestamp
				);
		
		// e.g. an extra of "...?appId=42&topupValue=5000" appends "&appId=42&topupValue=5000",
		// each value URL-encoded.
		if(mActivity.getIntent().hasExtra("uri") && mActivity.getIntent().getExtras().getString("uri") != null){
			if(mActivity.getIntent().getExtras().getString("uri").contains("appId")){
				Uri uri = Uri.parse(mActivity.getIntent().getStringExtra("uri"));
				helpUrl += "&appId=" + Uri.encode(uri.getQueryParameter("appId")) + "&topupValue=" + Uri.encode(uri.getQueryParameter("topupValue"));
			}
		}

		if (!(helpUrl.startsWith("https://") || helpUrl.startsWith("http://"))) {
			helpUrl = "http://" + helpUrl;
		}
		
		mWebView.loadUrl(helpUrl);
		try {
			mWebView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back is consumed only on key-down with history to go back to; returning
					// false otherwise lets the activity handle it.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						WebView webView = (WebView) v;

						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							if (webView.canGoBack()) {
								webView.goBack();
								return true;
							}
							break;
						}
					}

					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			StatsWrapper.logException(e);
		}
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the backend's own pages load here, where the bridge is; other links open in the browser.
			if (url.startsWith(PulsaFreeConstants.backendUrl() + "/"))
				view.loadUrl(url);
			else
				NavigationController.loadExternalBrowser(mActivity, url);
            return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	PulsaFreeLoader.showSpinnerDialog(mActivity, true);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        	PulsaFreeLoader.dismissSpinnerDialog();
        }
        
        @Override
        public void onLoadResource(WebView view, String url) {

        }
    }
	
	/**
	 * With no WebView history this does nothing, leaving the caller to decide whether to close.
	 */
	public void onBackPressed() {
		if(mWebView.canGoBack()){
			mWebView.goBack();
		}
	}
	
	/**
	 * Bridge methods are called by the WebView on a background thread, not the UI thread.
	 */
	private class JavaScriptInterface {
	    Context mContext;

	    /** Instantiate the interface and set the context */
	    JavaScriptInterface(Context context) {
	        mContext = context;
	    }

	    /** Closes the hosting activity */
	    @JavascriptInterface
	    public void showToast() {
	    	try {
	    		mActivity.finish();
	    	} catch (Exception e) {
				StatsWrapper.logException(e);
	    	}
	    }
	    
	    @JavascriptInterface
	    public void gotoRatePage() {
	    	try {
	    		// Carries the device id as apiKey and opens through ACTION_VIEW, so the rating
	    		// page leaves this WebView.
	    		String rateUrl = PulsaFreeConstants.backendUrl() + "/rate?apiKey=" + DeviceUtils.getIdentifier(mActivity);
	    		if (!(rateUrl.startsWith("https://") || rateUrl.startsWith("http://"))) {
	    			rateUrl = "http://" + rateUrl;
	    		}
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setData(Uri.parse(rateUrl));
	    		startActivity(intent);
	    		
	    	} catch (Exception e) {
	    		e.printStackTrace();
				StatsWrapper.logException(e);
	    	}
	    }
	    
	    @JavascriptInterface
	    public void loadEmailSupport(){
	    	try {
				// Offers the email apps through a chooser; if launching fails, the exception is
				// logged and the activity is finished.
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/text");
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
				email.putExtra(Intent.EXTRA_TEXT, "");
				Intent chooser = Intent.createChooser(email, "Email:");
				startActivity(chooser);
			} catch (Exception e) {
				StatsWrapper.logException(e);
	    		mActivity.finish();
			}
	    }
	    
	    @JavascriptInterface
	    public void loadChatSupport(){
	    	
	    }
	    
	    @JavascriptInterface
	    public void showSpinner(){
	    	PulsaFreeLoader.showSpinnerDialog(mActivity, true);
	    }
	    
	    @JavascriptInterface
	    public void hideSpinner(){
	    	PulsaFreeLoader.dismissSpinnerDialog();
	    }
	}
}
