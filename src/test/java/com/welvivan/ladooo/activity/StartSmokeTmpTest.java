package com.welvivan.ladooo.activity;

import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import android.app.Activity;
import android.content.Intent;
import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.db.LadoooContext;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartSmokeTmpTest {
	@Test
	public void smoke() throws Exception {
		AppRunner.startStandIns();
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		LadoooContext.getInstance();
		Activity a = AppRunner.launch(AppRunner.intentFor(null));
		System.out.println("SMOKE landed " + a.getClass().getName() + " " + AppRunner.visibleText(a));
		AppRunner.screenshot(a, new java.io.File("/tmp/act/shot-start.png"));
		String[] links = System.getProperty("links", "ladooo://offer").split(",");
		for (String l : links) {
			try {
				Intent i = l.startsWith("cls:") ? new Intent(RuntimeEnvironment.getApplication(), Class.forName(l.substring(4))) : AppRunner.intentFor(l);
				Activity s = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent() != null ? i.getComponent().getClassName() : i.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName()), i).setup().get();
				AppRunner.settle(1500);
				System.out.println("SMOKE " + l + " -> " + s.getClass().getSimpleName() + " finishing=" + s.isFinishing() + " next=" + shadowOf(s).getNextStartedActivity() + " text=" + AppRunner.visibleText(s));
				AppRunner.screenshot(s, new java.io.File("/tmp/act/shot-" + l.replaceAll("[^a-zA-Z]", "_") + ".png"));
			} catch (Throwable t) {
				System.out.println("SMOKE " + l + " CRASH " + t);
				t.printStackTrace(System.out);
			}
		}
	}
}
