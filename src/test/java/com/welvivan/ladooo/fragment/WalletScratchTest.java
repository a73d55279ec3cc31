package com.welvivan.ladooo.fragment;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.provider.Settings;

import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.activity.MainActivity;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.utils.PulsaFreeUtils;

@RunWith(RobolectricTestRunner.class)
public class WalletScratchTest {
	@Test
	public void screens() throws Exception {
		AppRunner.startStandIns();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		LadoooContext.getInstance();
		LadoooContext.readFromDisk();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRunner.intentFor(null)).setup().get();
		for (int i = 0; i < 100 && !main.isFinishing(); i++)
			AppRunner.settle(50);
		System.out.println("BAL " + PulsaFreeUtils.getBalance());
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		for (String link : System.getProperty("links", "recharge?action=topup").split(",")) {
			Activity a = AppRunner.launch(AppRunner.intentFor("ladooo://" + link));
			System.out.println("SCREEN " + link + " " + a.getClass().getName() + " " + AppRunner.visibleText(a));
		}
	}
}
