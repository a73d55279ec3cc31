/*
 * Builds the content of the app's dialogs and hands each one to DialogHelper for display. Each
 * public method fills a new HashMap with fixed keys ("title", "desc", "posBtn", "negBtn",
 * "imageUrl", "bgColor" and the "show…" flags), plus extra keys for a few dialogs. Most values
 * come from a Genie lookup by a per-dialog section name and key, with a string resource, drawable
 * string, caller argument or literal passed as the last argument. A few values, such as caller
 * text or message fields, are put in directly. The finished map goes to the DialogHelper method
 * for that dialog kind, and any Handler, action code or model is passed through unread. Apart from
 * the shared instance there is no state, so the methods can be called in any order.
 */
package com.welvivan.ladooo.dialogs;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.notification.NotificationModel;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.model.AppMessage;
import com.welvivan.model.UserMessage;
import com.mitazo.Genie;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-dialog state: every method builds its own map, so values set for one dialog never
 * carry over to the next.
 */
public class DialogFactory {

	/**
	 * Set by getInstance on first use; because it is public, static and not final, other code may
	 * also replace or clear it, and a null field makes the next getInstance build a new object.
	 */
	public static DialogFactory dialogFactory;

	/**
	 * Creates the instance on the first call and returns that same object on later calls for as
	 * long as the field stays non-null.
	 */
	public static DialogFactory getInstance() {
		if (dialogFactory == null)
			dialogFactory = new DialogFactory();
		return dialogFactory;
	}

	/**
	 * Error dialog without a callback. The caller's errMsg goes into "desc" as is, with no lookup.
	 * Every other value is read from the error_dialog section, with the HTTP error title, the OK
	 * label, the error icon and the error colour resources as the last arguments. The map goes to
	 * showCustomDialog with true, not to the callback variant below.
	 */
	public void showErrorDialog(Activity activity, String errMsg) {
		try {
			// A fresh map on each call, so keys put for an earlier dialog cannot leak into this
			// one.
			Map<String, Object> info = new HashMap<>();
			// Each Genie call runs when the dialog is built, so the texts and flags are whatever
			// Genie holds at that moment, not values cached in this class.
			info.put("title", Genie.getInstance().getStringValue("error_dialog","error_title", activity.getString(R.string.http_error_title)));
			info.put("desc", errMsg);
			info.put("posBtn", Genie.getInstance().getStringValue("error_dialog","error_pos_btn", activity.getString(R.string.dialog_ok)));
			// All three show flags and the image flag below pass true as their last argument, so
			// every part of the error dialog appears unless a flag is set to false.
			info.put("showTitle", Genie.getInstance().getBooleanValue("error_dialog","error_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("error_dialog","error_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("error_dialog","error_show_pos_btn", true));
			info.put("imageUrl", Genie.getInstance().getStringValue("error_dialog","error_imageUrl", String.format("drawable://%s", R.drawable.ic_notif_error)));
			info.put("bgColor", Genie.getInstance().getStringValue("error_dialog","error_bgColor", activity.getString(R.string.error_bgColor)));
			info.put("showImg", Genie.getInstance().getBooleanValue("error_dialog","error_img", true));

			DialogHelper.getInstance().showCustomDialog(activity, info, true);
		} catch (Exception e) {
			// Any exception while reading resources or showing the dialog ends here after its
			// stack trace is printed, so the caller cannot tell whether a dialog appeared.
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same map as the two-argument overload, key for key and from the same error_dialog
	 * keys. It differs in passing btnClickHandler and actionCode to showDialogCallback, without
	 * this class reading either, so the caller can react to the button press.
	 */
	public void showErrorDialog(Activity activity, String errMsg, int actionCode, Handler btnClickHandler) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("error_dialog", "error_title",  activity.getString(R.string.http_error_title)));
			info.put("desc", errMsg);
			info.put("posBtn", Genie.getInstance().getStringValue("error_dialog","error_pos_btn",  activity.getString(R.string.dialog_ok)));
			info.put("showTitle", Genie.getInstance().getBooleanValue("error_dialog","error_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("error_dialog","error_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("error_dialog","error_show_pos_btn", true));
			info.put("imageUrl", Genie.getInstance().getStringValue("error_dialog","error_imageUrl", String.format("drawable://%s", R.drawable.ic_notif_error)));
			info.put("bgColor", Genie.getInstance().getStringValue("error_dialog","error_bgColor", activity.getString(R.string.error_bgColor)));
			info.put("showImg", Genie.getInstance().getBooleanValue("error_dialog","error_img", true));

			DialogHelper.getInstance().showDialogCallback(activity, info, btnClickHandler, actionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same layout as the callback error dialog, but every lookup reads the
	 * unavailable_alert_dialog section, so its texts, image, colour and flags can be set apart
	 * from the error dialog's while sharing the same resource fallbacks. Its image flag key ends
	 * in _show_img, while the error dialog's is error_img.
	 */
	public void showUnavailableDialog(Activity activity, String errMsg, int actionCode, Handler btnClickHandler) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("unavailable_alert_dialog", "unavailable_alert_dialog_title",  activity.getString(R.string.http_error_title)));
			info.put("desc", errMsg);
			info.put("posBtn", Genie.getInstance().getStringValue("unavailable_alert_dialog","unavailable_alert_dialog_pos_btn",  activity.getString(R.string.dialog_ok)));
			info.put("imageUrl", Genie.getInstance().getStringValue("unavailable_alert_dialog","unavailable_alert_dialog_imageUrl", String.format("drawable://%s", R.drawable.ic_notif_error)));
			info.put("bgColor", Genie.getInstance().getStringValue("unavailable_alert_dialog","unavailable_alert_dialog_bgColor", activity.getString(R.string.error_bgColor)));
			info.put("showTitle", Genie.getInstance().getBooleanValue("unavailable_alert_dialog","unavailable_alert_dialog_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("unavailable_alert_dialog","unavailable_alert_dialog_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("unavailable_alert_dialog","unavailable_alert_dialog_show_pos_btn", true));
			info.put("showImg", Genie.getInstance().getBooleanValue("unavailable_alert_dialog","unavailable_alert_dialog_show_img", true));

			DialogHelper.getInstance().showDialogCallback(activity, info, btnClickHandler, actionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offer prompt built from an AppMessage. The title lookup passes the message's name as its
	 * last argument, and the body is the message's "alertMsg" value read with null as its second
	 * argument. The negative button's flag passes false. A null alertMessage throws on the first
	 * put, and the catch below absorbs it, so no dialog shows.
	 */
	public void showOfferAlertDialog(Activity activity, Handler callback, AppMessage alertMessage) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("offer_alert_dialog", "offer_alert_dialog_title",  alertMessage.getName()));
			info.put("desc", alertMessage.getValue("alertMsg", null));
			info.put("posBtn", Genie.getInstance().getStringValue("offer_alert_dialog","offer_alert_dialog_pos_btn",  activity.getString(R.string.dialog_ok)));
			info.put("negBtn", Genie.getInstance().getStringValue("offer_alert_dialog","offer_alert_neg_btn",  activity.getString(R.string.cancel)));
			// The image lookup passes null as its last argument, so "imageUrl" may be null here;
			// the showImg line below depends on that.
			info.put("imageUrl", Genie.getInstance().getStringValue("offer_alert_dialog","offer_alert_dialog_imageUrl", null));
			info.put("showTitle", Genie.getInstance().getBooleanValue("offer_alert_dialog","offer_alert_dialog_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("offer_alert_dialog","offer_alert_dialog_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("offer_alert_dialog","offer_alert_dialog_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("offer_alert_dialog","offer_alert_dialog_show_neg_btn", false));
			// showImg has no fixed fallback. Its last argument is whether a second lookup of the
			// same image key returns non-null: when that lookup yields null, the fallback is
			// false; when it yields a URL, the fallback is true.
			info.put("showImg", Genie.getInstance().getBooleanValue("offer_alert_dialog","offer_alert_dialog_dialog_show_img", Genie.getInstance().getStringValue("offer_alert_dialog", "offer_alert_dialog_imageUrl", null) != null));

			// Goes to showOfferAlertDialog with the caller's Handler and true. The survey,
			// support, quiz and custom dialogs below use this same helper method, so they differ
			// only in where their values come from.
			DialogHelper.getInstance().showOfferAlertDialog(activity, info, callback, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The caller's title and desc go in unchanged, with no lookup. Only the button labels, the
	 * image and the flags come from the survey_block_dialog section.
	 */
	public void showSurveyDialog(Activity activity, Handler callback, String title, String desc) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", title);
			info.put("desc", desc);
			info.put("posBtn", Genie.getInstance().getStringValue("survey_block_dialog","survey_block_pos_btn",  activity.getString(R.string.dialog_ok)));
			info.put("negBtn", Genie.getInstance().getStringValue("survey_block_dialog","survey_block_neg_btn",  activity.getString(R.string.cancel)));
			info.put("imageUrl", Genie.getInstance().getStringValue("survey_block_dialog","survey_block_imageUrl", null));
			info.put("showTitle", Genie.getInstance().getBooleanValue("survey_block_dialog","survey_block_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("survey_block_dialog","survey_block_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("survey_block_dialog","survey_block_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("survey_block_dialog","survey_block_show_neg_btn", false));
			info.put("showImg", Genie.getInstance().getBooleanValue("survey_block_dialog","survey_block_show_img", Genie.getInstance().getStringValue("survey_block_dialog","survey_block_imageUrl", null) != null));

			DialogHelper.getInstance().showOfferAlertDialog(activity, info, callback, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Support prompt with the same shape as the survey one, read from support_dialog. The positive
	 * label falls back to the support referral string, and the negative button's flag passes true,
	 * where the survey and quiz dialogs pass false.
	 */
	public void showSupportDialog(Activity activity, Handler callback, String title, String desc) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", title);
			info.put("desc", desc);
			info.put("posBtn", Genie.getInstance().getStringValue("support_dialog","support_pos_btn",  activity.getString(R.string.support_referral_btn)));
			info.put("negBtn", Genie.getInstance().getStringValue("support_dialog","support_neg_btn",  activity.getString(R.string.cancel)));
			info.put("imageUrl", Genie.getInstance().getStringValue("support_dialog","support_imageUrl", null));
			info.put("showTitle", Genie.getInstance().getBooleanValue("support_dialog","support_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("support_dialog","support_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("support_dialog","support_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("support_dialog","support_show_neg_btn", true));
			info.put("showImg", Genie.getInstance().getBooleanValue("support_dialog","support_show_img", Genie.getInstance().getStringValue("survey_block_dialog","survey_block_imageUrl", null) != null));

			DialogHelper.getInstance().showOfferAlertDialog(activity, info, callback, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Quiz prompt from the quiz_dialog section. Its showTitle passes false as the fallback, so a
	 * caller's title only shows when Genie turns the flag on; the body flag passes true.
	 */
	public void showQuizDialog(Activity activity, Handler callback, String title, String desc) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", title);
			info.put("desc", desc);
			info.put("posBtn", Genie.getInstance().getStringValue("quiz_dialog","quiz_dialog_pos_btn",  activity.getString(R.string.dialog_ok)));
			info.put("negBtn", Genie.getInstance().getStringValue("quiz_dialog","quiz_dialog_neg_btn",  activity.getString(R.string.cancel)));
			info.put("imageUrl", Genie.getInstance().getStringValue("quiz_dialog","quiz_dialog_imageUrl", null));
			info.put("showTitle", Genie.getInstance().getBooleanValue("quiz_dialog","quiz_dialog_show_title", false));
			info.put("showDesc", Genie.getInstance().getBooleanValue("quiz_dialog","quiz_dialog_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("quiz_dialog","quiz_dialog_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("quiz_dialog","quiz_dialog_show_neg_btn", false));
			info.put("showImg", Genie.getInstance().getBooleanValue("quiz_dialog","quiz_dialog_show_img", Genie.getInstance().getStringValue("quiz_dialog","quiz_dialog_imageUrl", null) != null));

			DialogHelper.getInstance().showOfferAlertDialog(activity, info, callback, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts a caller's String map into the helper's map. "title" and "imageUrl" carry over
	 * under the same names, the caller's "message" becomes "desc", and any other keys in info are
	 * ignored. Button labels and visibility come from custom_dialog.
	 */
	public void showCustomDialog(Activity activity, Handler callback, Map<String, String> info) {
		try {
			Map<String, Object> map = new HashMap<>();
			// info must not be null: a null map throws on this get, the catch prints it, and no
			// dialog appears.
			map.put("title", info.get("title"));
			map.put("desc", info.get("message"));
			map.put("posBtn", Genie.getInstance().getStringValue("custom_dialog","custom_dialog_pos_btn",  activity.getString(R.string.dialog_ok)));
			map.put("negBtn", Genie.getInstance().getStringValue("custom_dialog","custom_dialog_neg_btn",  activity.getString(R.string.cancel)));
			map.put("imageUrl", info.get("imageUrl"));
			// The title and image flags fall back to whether the caller supplied those values. For
			// info = {message: "Hi"}, desc is "Hi", title and imageUrl are null, and both
			// showTitle and showImg fall back to false.
			map.put("showTitle", Genie.getInstance().getBooleanValue("custom_dialog","custom_dialog_show_title", info.get("title") != null));
			map.put("showDesc", Genie.getInstance().getBooleanValue("custom_dialog","custom_dialog_show_desc", true));
			map.put("showPos", Genie.getInstance().getBooleanValue("custom_dialog","custom_dialog_show_pos_btn", true));
			map.put("showNeg", Genie.getInstance().getBooleanValue("custom_dialog","custom_dialog_show_neg_btn", false));
			map.put("showImg", Genie.getInstance().getBooleanValue("custom_dialog","custom_dialog_show_img", info.get("imageUrl") != null));
			// Goes through the same helper method as the offer dialog, with the caller's Handler
			// and true.
			DialogHelper.getInstance().showOfferAlertDialog(activity, map, callback, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Referral claim prompt. Here every value, title and body included, comes from a Genie lookup,
	 * with string resources as fallbacks. The map goes to showDialog without any Handler or action
	 * code.
	 */
	public void showReferralDialog(Activity activity) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("claim_dialog", "claim_dialog_title", activity.getString(R.string.claim_referral_screen_title_txt)));
			info.put("desc", Genie.getInstance().getStringValue("claim_dialog", "claim_dialog_desc", activity.getString(R.string.claim_referral_screen_intro_txt)));
			info.put("posBtn", Genie.getInstance().getStringValue("claim_dialog", "claim_dialog_pos_btn", activity.getString(R.string.dialog_ok)));
			info.put("negBtn", Genie.getInstance().getStringValue("claim_dialog", "claim_dialog_neg_btn", activity.getString(R.string.cancel)));
			info.put("imageUrl", Genie.getInstance().getStringValue("claim_dialog", "claim_dialog_imageUrl", null));
			info.put("showTitle", Genie.getInstance().getBooleanValue("claim_dialog", "claim_dialog_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("claim_dialog", "claim_dialog_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("claim_dialog", "claim_dialog_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("claim_dialog", "claim_dialog_show_neg_btn", false));
			info.put("showImg", Genie.getInstance().getBooleanValue("custom_dialog", "claim_dialog_show_img",Genie.getInstance().getStringValue("claim_dialog", "claim_dialog_imageUrl", null)!=null));
			// showDialog gets only the activity, the map and true; the referral, share-code,
			// Facebook and HTML dialogs all end this way.
			DialogHelper.getInstance().showDialog(activity, info, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Explains where to find a share code. It builds the same shape as the referral claim dialog
	 * but reads the referral_dialog section and the share-code intro strings, and it is shown
	 * without a handler.
	 */
	public void findShareCodeDialog(Activity activity) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("referral_dialog", "referral_dialog_title", activity.getString(R.string.claim_referral_screen_intro_title)));
			info.put("desc", Genie.getInstance().getStringValue("referral_dialog", "referral_dialog_desc", activity.getString(R.string.claim_find_sharecode_dialog_txt)));
			info.put("posBtn", Genie.getInstance().getStringValue("referral_dialog", "referral_dialog_pos_btn", activity.getString(R.string.dialog_ok)));
			info.put("negBtn", Genie.getInstance().getStringValue("referral_dialog", "referral_dialog_neg_btn", activity.getString(R.string.cancel)));
			info.put("imageUrl", Genie.getInstance().getStringValue("referral_dialog", "referral_dialog_imageUrl", null));
			info.put("showTitle", Genie.getInstance().getBooleanValue("referral_dialog", "referral_dialog_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("referral_dialog", "referral_dialog_title_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("referral_dialog", "referral_dialog_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("referral_dialog", "referral_dialog_show_neg_btn", false));
			info.put("showImg", Genie.getInstance().getBooleanValue("referral_dialog", "referral_dialog_show_img", Genie.getInstance().getStringValue("referral_dialog", "referral_dialog_imageUrl", null)!=null));
			DialogHelper.getInstance().showDialog(activity, info, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Facebook posting error. The caller's message is not put in directly: it is the last argument
	 * of the fb_dialog_desc lookup. This differs from the error dialogs, which always put the
	 * caller's text into "desc".
	 */
	public void showFbDialog(Activity activity, String message) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("fb_dialog", "fb_dialog_title", activity.getString(R.string.facebook_self_post_title_error)));
			info.put("desc", Genie.getInstance().getStringValue("fb_dialog", "fb_dialog_desc", message));
			info.put("posBtn", Genie.getInstance().getStringValue("fb_dialog", "fb_dialog_pos_btn", activity.getString(R.string.dialog_ok)));
			info.put("imageUrl", Genie.getInstance().getStringValue("fb_dialog", "fb_dialog_imageUrl", null));
			info.put("negBtn", Genie.getInstance().getStringValue("fb_dialog", "fb_dialog_neg_btn", activity.getString(R.string.cancel)));
			info.put("showTitle", Genie.getInstance().getBooleanValue("fb_dialog", "fb_dialog_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("fb_dialog", "fb_dialog_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("fb_dialog", "fb_dialog_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("fb_dialog", "fb_dialog_show_neg_btn", false));
			info.put("showImg", Genie.getInstance().getBooleanValue("fb_dialog", "fb_dialog_show_img", Genie.getInstance().getStringValue("fb_dialog", "fb_dialog_imageUrl", null)!=null));
			DialogHelper.getInstance().showDialog(activity, info, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The caller's html string goes straight into "desc", under a title that falls back to the
	 * force-upgrade title resource and is hidden unless its flag is set, since showTitle passes
	 * false.
	 */
	public void showHTMLDialog(Activity activity, String html) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("html_dialog", "html_dialog_title", activity.getString(R.string.forceUpgrade_title)));
			info.put("desc", html);
			info.put("posBtn", Genie.getInstance().getStringValue("html_dialog", "html_dialog_pos_btn", activity.getString(R.string.dialog_ok)));
			info.put("negBtn", Genie.getInstance().getStringValue("html_dialog", "html_dialog_neg_btn", activity.getString(R.string.cancel)));
			info.put("imageUrl", Genie.getInstance().getStringValue("html_dialog", "html_dialog_imageUrl", null));
			info.put("showTitle", Genie.getInstance().getBooleanValue("html_dialog", "html_dialog_show_title", false));
			info.put("showDesc", Genie.getInstance().getBooleanValue("html_dialog", "html_dialog_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("html_dialog", "html_dialog_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("html_dialog", "html_dialog_neg_btn", false));
			info.put("showImg", Genie.getInstance().getBooleanValue("html_dialog", "html_dialog_show_img", Genie.getInstance().getStringValue("html_dialog","html_dialog_imageUrl", null)!=null));
			DialogHelper.getInstance().showDialog(activity, info, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reinstall prompt from reinstall_dialog, with its title hidden unless configured. It uses the
	 * helper's upgrade method with a null Handler, action code 0 and false, the same arguments as
	 * the force-upgrade dialog, so neither passes button presses back through this class.
	 */
	public void showReinstallDialog(Activity activity) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("reinstall_dialog", "reinstall_dialog_title", activity.getString(R.string.reinstall_title_txt)));
			info.put("desc", Genie.getInstance().getStringValue("reinstall_dialog", "reinstall_dialog_desc", activity.getString(R.string.reinstall_message_txt)));
			info.put("posBtn", Genie.getInstance().getStringValue("reinstall_dialog", "reinstall_dialog_pos_btn", activity.getString(R.string.dialog_ok)));
			info.put("negBtn", Genie.getInstance().getStringValue("reinstall_dialog", "reinstall_dialog_neg_btn", activity.getString(R.string.cancel)));
			info.put("imageUrl", Genie.getInstance().getStringValue("reinstall_dialog", "reinstall_dialog_imageUrl", null));
			info.put("showTitle", Genie.getInstance().getBooleanValue("reinstall_dialog", "reinstall_dialog_show_title", false));
			info.put("showDesc", Genie.getInstance().getBooleanValue("reinstall_dialog", "reinstall_dialog_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("reinstall_dialog", "reinstall_dialog_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("reinstall_dialog", "reinstall_dialog_show_neg_btn", false));
			info.put("showImg", Genie.getInstance().getBooleanValue("reinstall_dialog", "reinstall_dialog_show_img", Genie.getInstance().getStringValue("reinstall_dialog","reinstall_dialog_imageUrl", null)!=null));

			DialogHelper.getInstance().showUpgradeDialog(activity, info, null, 0, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forced upgrade prompt from force_upgrade_dialog, using the forceUpgrade title and text
	 * resources as fallbacks. The negative button's flag passes false, so only the positive button
	 * shows unless Genie says otherwise.
	 */
	public void showForceUpgradeDialog(Activity activity) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("force_upgrade_dialog", "force_upgrade_dialog_title", activity.getString(R.string.forceUpgrade_title)));
			info.put("desc", Genie.getInstance().getStringValue("force_upgrade_dialog", "force_upgrade_dialog_desc", activity.getString(R.string.forceUpgrade)));
			info.put("posBtn", Genie.getInstance().getStringValue("force_upgrade_dialog", "force_upgrade_dialog_pos_btn", activity.getString(R.string.dialog_ok)));
			info.put("negBtn", Genie.getInstance().getStringValue("force_upgrade_dialog", "force_upgrade_dialog_neg_btn", activity.getString(R.string.cancel)));
			info.put("imageUrl", Genie.getInstance().getStringValue("force_upgrade_dialog", "force_upgrade_dialog_imageUrl", null));
			info.put("showTitle", Genie.getInstance().getBooleanValue("force_upgrade_dialog", "force_upgrade_dialog_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("force_upgrade_dialog", "force_upgrade_dialog_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("force_upgrade_dialog", "force_upgrade_dialog_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("force_upgrade_dialog", "force_upgrade_dialog_show_neg_btn", false));
			info.put("showImg", Genie.getInstance().getBooleanValue("force_upgrade_dialog", "force_upgrade_dialog_show_img", Genie.getInstance().getStringValue("force_upgrade_dialog","force_upgrade_dialog_imageUrl", null)!=null));

			DialogHelper.getInstance().showUpgradeDialog(activity, info, null, 0, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Optional upgrade with the same text fallbacks as the forced one, but read from
	 * upgrade_dialog. Its negative button's flag passes true, and it passes the caller's Handler,
	 * action code and true, where the reinstall and forced variants pass null, 0 and false.
	 */
	public void showUpgradeDialog(Activity activity, int actionCode, Handler btnClickHandler) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("upgrade_dialog", "upgrade_dialog_title", activity.getString(R.string.forceUpgrade_title)));
			info.put("desc", Genie.getInstance().getStringValue("upgrade_dialog", "upgrade_dialog_desc", activity.getString(R.string.forceUpgrade)));
			info.put("posBtn", Genie.getInstance().getStringValue("upgrade_dialog", "upgrade_dialog_pos_btn", activity.getString(R.string.dialog_ok)));
			info.put("negBtn", Genie.getInstance().getStringValue("upgrade_dialog", "upgrade_dialog_neg_btn", activity.getString(R.string.cancel)));
			info.put("imageUrl", Genie.getInstance().getStringValue("upgrade_dialog", "upgrade_dialog_imageUrl", null));
			info.put("showTitle", Genie.getInstance().getBooleanValue("upgrade_dialog", "upgrade_dialog_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("upgrade_dialog", "upgrade_dialog_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("upgrade_dialog", "upgrade_dialog_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("upgrade_dialog", "upgrade_dialog_show_neg_btn", true));
			info.put("showImg", Genie.getInstance().getBooleanValue("upgrade_dialog", "upgrade_dialog_show_img", Genie.getInstance().getStringValue("upgrade_dialog","upgrade_dialog_imageUrl", null)!=null));
			DialogHelper.getInstance().showUpgradeDialog(activity, info, btnClickHandler, actionCode, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disclaimer from disclaimer_dialog, shown through showDisclaimerDialog with the caller's
	 * Handler, action code and false. The positive label falls back to the ok resource, not
	 * dialog_ok.
	 */
	public void showDisclaimerDialog(Activity activity, int actionCode, Handler btnClickHandler) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("disclaimer_dialog", "disclaimer_dialog_title", activity.getString(R.string.app_disclaimer_title)));
			info.put("desc", Genie.getInstance().getStringValue("disclaimer_dialog", "disclaimer_dialog_desc", activity.getString(R.string.app_disclaimer_desc)));
			info.put("posBtn", Genie.getInstance().getStringValue("disclaimer_dialog", "disclaimer_dialog_pos_btn", activity.getString(R.string.ok)));
			info.put("negBtn", Genie.getInstance().getStringValue("disclaimer_dialog", "disclaimer_dialog_neg_btn", activity.getString(R.string.cancel)));
			info.put("imageUrl", Genie.getInstance().getStringValue("disclaimer_dialog", "disclaimer_dialog_imageUrl", null));
			info.put("showTitle", Genie.getInstance().getBooleanValue("disclaimer_dialog", "disclaimer_dialog_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("disclaimer_dialog", "disclaimer_dialog_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("disclaimer_dialog", "disclaimer_dialog_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("disclaimer_dialog", "disclaimer_dialog_show_neg_btn", false));
			// Unlike the dialogs that derive showImg from the image lookup, this flag passes a
			// fixed false, so a configured image URL alone does not turn the image on.
			info.put("showImg", Genie.getInstance().getBooleanValue("disclaimer_dialog", "disclaimer_dialog_show_img", false));

			DialogHelper.getInstance().showDisclaimerDialog(activity, info, btnClickHandler, actionCode, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Permission-denied notice. The caller's desc is used directly, and the permission string
	 * rides along under the extra "permission" key, which only this method sets. The title falls
	 * back to the disclaimer title resource, and the image flag passes a fixed false.
	 */
	public void showPermissionDeniedDialog(Activity activity, String permission, String desc) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("permission_dialog", "permission_dialog_title", activity.getString(R.string.app_disclaimer_title)));
			info.put("desc", desc);
			info.put("posBtn", Genie.getInstance().getStringValue("permission_dialog", "permission_dialog_pos_btn", activity.getString(R.string.ok)));
			info.put("negBtn", Genie.getInstance().getStringValue("permission_dialog", "permission_dialog_neg_btn", activity.getString(R.string.cancel)));
			info.put("imageUrl", Genie.getInstance().getStringValue("permission_dialog", "permission_dialog_imageUrl", null));
			info.put("showTitle", Genie.getInstance().getBooleanValue("permission_dialog", "permission_dialog_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("permission_dialog", "permission_dialog_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("permission_dialog", "permission_dialog_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("permission_dialog", "permission_dialog_show_neg_btn", false));
			info.put("showImg", Genie.getInstance().getBooleanValue("permission_dialog", "permission_dialog_show_img", false));
			info.put("permission", permission);
			DialogHelper.getInstance().showPermissionDeniedDialog(activity, info, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a received notification. When the model is null, nothing is built and no dialog is
	 * shown, because all the work sits inside the null check. The title is the model's header, or
	 * the app name when the header is null, and the body and image come from the model.
	 */
	public void showNotificationDialog(Activity activity, NotificationModel notificationModel) {
		try {
			Map<String, Object> info = new HashMap<>();
			if (notificationModel != null) {
				info.put("title", (notificationModel != null && notificationModel.getHeader() != null) ? notificationModel.getHeader() : activity.getString(R.string.app_name));
				info.put("desc", notificationModel.getAlert());
				info.put("posBtn", Genie.getInstance().getStringValue("notification_panel", "notification_panel_pos_btn", activity.getString(R.string.dialog_ok)));
				info.put("negBtn", Genie.getInstance().getStringValue("notification_panel", "notification_panel_neg_btn", activity.getString(R.string.cancel)));
				info.put("imageUrl", notificationModel.getImageUrl());
				info.put("showTitle", Genie.getInstance().getBooleanValue("notification_panel", "notification_panel_show_title_new", true));
				info.put("showDesc", Genie.getInstance().getBooleanValue("notification_panel", "notification_panel_show_desc", true));
				info.put("showPos", Genie.getInstance().getBooleanValue("notification_panel", "notification_panel_show_pos_btn", true));
				info.put("showNeg", Genie.getInstance().getBooleanValue("notification_panel", "notification_panel_show_neg_btn", false));
				// The image flag falls back to whether the model carries an image URL; for
				// non-image types the branches below replace it.
				info.put("showImg", Genie.getInstance().getBooleanValue("notification_panel", "notification_panel_show_img", notificationModel.getImageUrl() != null));

				// Types are compared ignoring case. "image" notifications go to
				// showNotificationDialog with the map as built so far; every other type gets one
				// of the styled variants below. A null type throws here, the catch prints it, and
				// no dialog is shown.
				if (notificationModel.getType().equalsIgnoreCase("image")) {
					DialogHelper.getInstance().showNotificationDialog(activity, info, notificationModel, true);
				} else {
					// The dialog type picks one of four styles: "app", "recharge", "referral", or
					// the default for anything else, including an unknown value. Each branch
					// overwrites imageUrl, bgColor, posBtn and showImg in the same map, since put
					// replaces the earlier entry. For example, "Recharge" matches the second
					// branch, and the model's image is replaced by the recharge icon lookup. A
					// null dialog type throws like a null type.
					if (notificationModel.getDialogType().equalsIgnoreCase("app")) {
						info.put("imageUrl", Genie.getInstance().getStringValue("notification_panel", "notification_panel_app_imageUrl", String.format("drawable://%s", R.drawable.ic_notif_reward)));
						info.put("bgColor", Genie.getInstance().getStringValue("notification_panel", "notification_panel_app_bgColor", activity.getString(R.string.app_bgColor)));
						info.put("posBtn", Genie.getInstance().getStringValue("notification_panel", "notification_panel_app_pos_btn", activity.getString(R.string.dialog_ok)));
						info.put("showImg", Genie.getInstance().getBooleanValue("notification_panel","notification_panel_app_imageUrl", String.format("drawable://%s", R.drawable.ic_notif_reward)!=null));
					}  else if (notificationModel.getDialogType().equalsIgnoreCase("recharge")) {
						info.put("imageUrl", Genie.getInstance().getStringValue("notification_panel", "notification_panel_recharge_imageUrl", String.format("drawable://%s", R.drawable.ic_notif_recharge)));
						info.put("bgColor", Genie.getInstance().getStringValue("notification_panel", "notification_panel_recharge_bgColor", activity.getString(R.string.recharge_bgColor)));
						info.put("posBtn", Genie.getInstance().getStringValue("notification_panel", "notification_panel_recharge_pos_btn", activity.getString(R.string.dialog_ok)));
						info.put("showImg", Genie.getInstance().getBooleanValue("notification_panel","notification_panel_recharge_imageUrl", String.format("drawable://%s", R.drawable.ic_notif_recharge)!=null));
					} else if(notificationModel.getDialogType().equalsIgnoreCase("referral")){
						info.put("imageUrl", Genie.getInstance().getStringValue("notification_panel", "notification_panel_referral_imageUrl", String.format("drawable://%s", R.drawable.ic_notif_referral)));
						info.put("bgColor", Genie.getInstance().getStringValue("notification_panel", "notification_panel_referral_bgColor", activity.getString(R.string.referral_bgColor)));
						info.put("posBtn", Genie.getInstance().getStringValue("notification_panel", "notification_panel_referral_pos_btn", activity.getString(R.string.dialog_ok)));
						info.put("showImg", Genie.getInstance().getBooleanValue("notification_panel","notification_panel_referral_imageUrl", String.format("drawable://%s", R.drawable.ic_notif_referral)!=null));
					} else{
						info.put("imageUrl", Genie.getInstance().getStringValue("notification_panel", "notification_panel_default_imageUrl", String.format("drawable://%s", R.drawable.ic_notif_default)));
						info.put("bgColor", Genie.getInstance().getStringValue("notification_panel", "notification_panel_default_bgColor", activity.getString(R.string.default_bgColor)));
						info.put("posBtn", Genie.getInstance().getStringValue("notification_panel", "notification_panel_default_pos_btn", activity.getString(R.string.dialog_ok)));
						info.put("showImg", Genie.getInstance().getBooleanValue("notification_panel","notification_panel_default_imageUrl", String.format("drawable://%s", R.drawable.ic_notif_default)!=null));
					}

					// Styled notifications go to showCustomNotificationDialog, which also receives
					// the model itself alongside the map.
					DialogHelper.getInstance().showCustomNotificationDialog(activity, info, notificationModel, true);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Share-details panel. It builds a different key set from the other dialogs ("instructions",
	 * "amount", "referBg", "showAmount", "showReferBg", "appStoreId", "message") and hands it to
	 * showTopbarDialog, without a Handler.
	 */
	public void showTopbarDialog(Activity activity, UserMessage userMessage) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("share_details", "share_details_title", activity.getString(R.string.share_details_title)));
			// The instruction lines come from Genie's getList, with the share_dialog_instructions
			// string array turned into a list as the fallback.
			info.put("instructions", Genie.getInstance().getList("share_details", "top_bar_dialog_desc", Arrays.asList(activity.getResources().getStringArray(R.array.share_dialog_instructions))));
			// The amount text is the currency symbol, a newline, then the referral credit
			// formatted with the user's currency decimal setting. For a symbol S and a formatted
			// credit V, it reads "S\nV" on two lines.
			info.put("amount", PulsaFreeUtils.getCurrencySymbol(activity) + "\n" + TextUtils.formatValue(userMessage.getReferralCredit(), userMessage.getCurrencyDecimal()));
			info.put("posBtn", Genie.getInstance().getStringValue("share_details", "share_details_pos_btn", activity.getString(R.string.share_details_pos_btn)));
			info.put("referBg", Genie.getInstance().getStringValue("share_details", "share_details_imageUrl", String.format("drawable://%s", R.drawable.ic_notif_refer_bg)));
			info.put("showTitle", Genie.getInstance().getBooleanValue("share_details", "share_details_show_title", true));
			info.put("showAmount", Genie.getInstance().getBooleanValue("share_details", "share_details_show_amount", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("share_details", "share_details_show_pos_btn", true));
			info.put("showReferBg", Genie.getInstance().getBooleanValue("share_details", "share_details_show_img", true));
			// The app store id falls back to the pname string resource when no value is given.
			info.put("appStoreId", Genie.getInstance().getStringValue("share_details", "share_details_appStoreId", activity.getString(R.string.pname)));
			// The share summary comes from the public field itself with no lookup, so Genie cannot
			// replace it.
			info.put("message",userMessage.shareSummary);
			DialogHelper.getInstance().showTopbarDialog(activity, info);
		} catch (Resources.NotFoundException e) {
			// Only Resources.NotFoundException is caught here, unlike the other methods; any other
			// exception, such as one from a null userMessage, reaches the caller.
			e.printStackTrace();
		}
	}

	/**
	 * PayTM notice. The caller's title and desc are the last arguments of the paytm_details
	 * lookups, not direct values. It adds four colour keys: the button colour falls back to a
	 * resource, and the button background, title and body colours fall back to hex literals.
	 */
	public void showPayTMDialog(Activity activity, String title, String desc) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("paytm_details", "paytm_details_title", title));
			info.put("desc", Genie.getInstance().getStringValue("paytm_details", "paytm_details_desc", desc));
			info.put("posBtn", Genie.getInstance().getStringValue("paytm_details", "paytm_details_pos_btn", activity.getString(R.string.dialog_ok)));
			info.put("negBtn", Genie.getInstance().getStringValue("paytm_details", "paytm_details_neg_btn", activity.getString(R.string.cancel)));
			info.put("imageUrl", Genie.getInstance().getStringValue("paytm_details", "paytm_details_imageUrl", String.format("drawable://%s", R.drawable.ic_paytm_notify)));
			info.put("showTitle", Genie.getInstance().getBooleanValue("paytm_details", "paytm_details_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("paytm_details", "paytm_details_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("paytm_details", "paytm_details_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("paytm_details", "paytm_details_show_neg_btn", true));
			// The image lookup here has a non-null drawable string as its last argument, so
			// whenever that lookup returns its fallback, the showImg fallback is true.
			info.put("showImg", Genie.getInstance().getBooleanValue("paytm_details", "paytm_details_show_img", Genie.getInstance().getStringValue("paytm_details","paytm_details_imageUrl", String.format("drawable://%s", R.drawable.ic_paytm_notify))!=null));
			info.put("btnColor", Genie.getInstance().getStringValue("paytm_details", "paytm_details_btnColor", activity.getString(R.string.paytm_bgColor)));
			info.put("btnBgColor", Genie.getInstance().getStringValue("paytm_details", "paytm_details_btnBgColor", "#ffffff"));
			info.put("titleTxtColor", Genie.getInstance().getStringValue("paytm_details", "paytm_details_titleTxtColor", "#000000"));
			info.put("descTxtColor", Genie.getInstance().getStringValue("paytm_details", "paytm_details_descTxtColor", "#838383"));

			DialogHelper.getInstance().showPaytmDialog(activity, info, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Daily claim prompt, which needs an AppCompatActivity rather than a plain Activity. The
	 * caller's title and desc are the last arguments of the claim_details lookups. action and url
	 * are stored unchanged as "action" and "actionUrl", and appMessage goes to
	 * showDailyClaimDialog beside the map.
	 */
	public void showClaimDataDialog(AppCompatActivity activity, String title, String desc, String url, String action, AppMessage appMessage) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("claim_details", "claim_details_title", title));
			info.put("desc", Genie.getInstance().getStringValue("claim_details", "claim_details_desc", desc));
			info.put("posBtn", Genie.getInstance().getStringValue("claim_details", "claim_details_pos_btn", activity.getString(R.string.dialog_ok)));
			info.put("negBtn", Genie.getInstance().getStringValue("claim_details", "claim_details_neg_btn", activity.getString(R.string.cancel)));
			info.put("imageUrl", Genie.getInstance().getStringValue("claim_details", "claim_details_imageUrl", String.format("drawable://%s", R.drawable.ic_notif_reward)));
			info.put("showTitle", Genie.getInstance().getBooleanValue("claim_details", "claim_details_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("claim_details", "claim_details_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("claim_details", "claim_details_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("claim_details", "claim_details_show_neg_btn", true));
			info.put("showImg", Genie.getInstance().getBooleanValue("claim_details", "claim_details_show_img", Genie.getInstance().getStringValue("claim_details","claim_details_imageUrl", String.format("drawable://%s", R.drawable.ic_notif_reward))!=null));
			// Reads the key claim_details_app_bgColor and falls back to the same app_bgColor
			// resource that the "app" notification style uses.
			info.put("bgColor", Genie.getInstance().getStringValue("claim_details", "claim_details_app_bgColor", activity.getString(R.string.app_bgColor)));
			info.put("action", action);
			info.put("actionUrl", url);
			DialogHelper.getInstance().showDailyClaimDialog(activity, info, appMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Usage-access permission prompt. It puts no "imageUrl", "showImg" or "bgColor" keys, so the
	 * helper sees them as absent. Both buttons' flags pass true, and the positive label has its
	 * own resource fallback.
	 */
	public void showUsagePermissionDialog(Activity activity) {
		try {
			Map<String, Object> info = new HashMap<>();
			info.put("title", Genie.getInstance().getStringValue("usage_permission_dialog", "usage_permission_dialog_title", activity.getString(R.string.app_usage_permission_title)));
			info.put("desc", Genie.getInstance().getStringValue("usage_permission_dialog", "usage_permission_dialog_desc", activity.getString(R.string.app_usage_permission_desc)));
			info.put("posBtn", Genie.getInstance().getStringValue("usage_permission_dialog", "usage_permission_dialog_pos_btn", activity.getString(R.string.app_usage_permission_pos_btn)));
			info.put("negBtn", Genie.getInstance().getStringValue("usage_permission_dialog", "usage_permission_dialog_neg_btn", activity.getString(R.string.cancel)));
			info.put("showTitle", Genie.getInstance().getBooleanValue("usage_permission_dialog", "usage_permission_dialog_show_title", true));
			info.put("showDesc", Genie.getInstance().getBooleanValue("usage_permission_dialog", "usage_permission_dialog_show_desc", true));
			info.put("showPos", Genie.getInstance().getBooleanValue("usage_permission_dialog", "usage_permission_dialog_show_pos_btn", true));
			info.put("showNeg", Genie.getInstance().getBooleanValue("usage_permission_dialog", "usage_permission_dialog_show_neg_btn", true));
			DialogHelper.getInstance().showUsagePermissionDialog(activity, info, true);

		} catch (Exception ex) {
			// As elsewhere, any failure is printed and swallowed, and the caller gets no signal
			// that the prompt did not appear.
			ex.printStackTrace();
		}
	}
}
