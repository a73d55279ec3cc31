package com.welvivan.ladooo.fragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.activity.MainActivity;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.utils.PulsaFreeUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Fragments2ScratchTest {
	@Test
	public void screens() throws Exception {
		AppRunner.startStandIns();
		LadoooContext.getInstance();
		LadoooContext.readFromDisk();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRunner.intentFor(null)).setup().get();
		for (int i = 0; i < 100 && !main.isFinishing(); i++)
			AppRunner.settle(50);
		if (PulsaFreeUtils.loadAPIResponseMessage() == null)
			PulsaFreeUtils.writeAPIResponseMessage(new com.google.gson.Gson().fromJson("{'status':'success','userMessage':{'id':'u1','currencyCode':'INR','currencySymbol':'Rs','mobileVerified':true,'isProfileEnabled':true,'currencyDecimal':false,'balance':120.0,'referralCredit':20.0,'shareUrl':'http://x/s/abc','countryCode':'IN','params':{'earnedTotal':300},'appMap':{}}}", com.welvivan.model.APIResponseMessage.class));
		System.out.println("CACHE " + PulsaFreeUtils.loadAPIResponseMessage());
		for (String link : System.getProperty("links", "share,claim,history,profile,payTM,recharge?action=topup").split(",")) {
			try {
				Activity a = AppRunner.launch(AppRunner.intentFor("ladooo://" + link));
				System.out.println("SCREEN " + link + " " + a.getClass().getName() + " " + AppRunner.visibleText(a));
				AppRunner.screenshot(a, new File("/tmp/fr2/s-" + link.replaceAll("[^a-zA-Z]", "_") + ".png"));
			} catch (Throwable t) {
				System.out.println("SCREEN " + link + " FAILED " + t);
			}
		}
	}
}
