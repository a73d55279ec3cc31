/*
 * Tests the secure-info button of the manual OTP screen against a local HTTP server from
 * StubServer. The "godel.images" system property points image fetches at that server, and the
 * connectivity shadow fakes a connected Wi-Fi network. The first tap must save
 * dortarix_info_dialog.png in the app's private "dortarix" folder without showing a dialog; the
 * second tap must show one. stop() shuts the server and clears the property after each test.
 */
package in.dortarix.godel;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import in.dortarix.godel.ui.DortarixBrowserFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GodelSecureInfoTest {

    HttpServer server;

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("godel.images");
    }

    /** The footer's secure button: the first tap fetches the info image over Wi-Fi, the next shows it. */
    @Test
    public void secureInfoImageFetchedThenShown() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line.
        server = StubServer.start(0);
        System.setProperty("godel.images", "http://127.0.0.1:" + server.getAddress().getPort() + "/godel/");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes a connected Wi-Fi network as the active one before the fetch is made.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Bundle args = new Bundle();
        args.putString("url", "https://bank.example/acs");
        DortarixBrowserFragment browser = new DortarixBrowserFragment();
        browser.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, browser).commitNow();
        browser.showManualOtpFragment();
        shadowOf(Looper.getMainLooper()).idle();

        File image = new File(activity.getDir("dortarix", Context.MODE_PRIVATE), "dortarix_info_dialog.png");
        browser.getCurrentFragment().getView().findViewById(R.id.dortarix_secure_info).performClick();
        // The download runs off the main thread, so this polls up to 100 times at 100 ms each
        // (about 10 seconds). Each round idles the main looper so the posted results get handled.
        for (int i = 0; i < 100 && !image.exists(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(image.exists());
        // The first tap only fetches the image and shows nothing.
        assertNull(ShadowDialog.getLatestDialog());

        browser.getCurrentFragment().getView().findViewById(R.id.dortarix_secure_info).performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
