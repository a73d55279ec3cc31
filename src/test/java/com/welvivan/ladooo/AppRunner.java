package com.welvivan.ladooo;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stand-ins, as its users run it. */
public class AppRunner {

	public static HttpServer server;

	/** Starts the stand-ins on a free loopback port and points every address setting at them. */
	public static String startStandIns() throws Exception {
		if (server != null)
			server.stop(0);
		server = StubServer.start(0);
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("ladooo.backend", url);
		System.setProperty("ladooo.lookup", url);
		System.setProperty("crittercism.url", url + "/crittercism");
		System.setProperty("genie.backend", url + "/genie/");
		System.setProperty("parse.server", url + "/parse/");
		System.setProperty("godel.images", url + "/godel/");
		// the device id that the app signs its requests with
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		return url;
	}

	/** Lets the main looper and the app's background work run for up to the given time. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher's intent, or a view intent for a ladooo:// link. */
	public static Intent intentFor(String link) {
		if (link == null || link.isEmpty())
			return RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link));
	}

	/** Starts the activity the intent resolves to and follows the screens it opens; returns the last one. */
	public static Activity launch(Intent intent) throws Exception {
		return launch(intent, 8);
	}

	/** The same, following at most the given number of screens. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent, int screens) throws Exception {
		Activity current = null;
		for (int hops = 0; intent != null && hops < screens; hops++) {
			ComponentName target = intent.getComponent();
			if (target == null)
				target = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
			if (target == null)
				break;
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target.getClassName());
			current = Robolectric.buildActivity(cls, intent).setup().get();
			settle(1500);
			intent = shadowOf(current).getNextStartedActivity();
			if (intent == null)
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return current;
	}

	/** The text of each shown TextView on the screen, in layout order; of a pager, its current page alone. */
	public static List<String> visibleText(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				// a pager lays its neighbour pages out beside the one in view, at their items' places
				if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX())
					collect(child, texts);
			}
	}

	/** Draws the screen into a PNG file. */
	public static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
