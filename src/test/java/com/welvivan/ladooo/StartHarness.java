package com.welvivan.ladooo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

/**
 * The start command (README): runs the app from its launcher, or from -Dlink=ladooo://..., against
 * the stand-ins; prints the screen's text and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHarness {

	@Test
	public void run() throws Exception {
		AppRunner.startStandIns();
		String link = System.getProperty("link");
		if (link != null && !link.isEmpty())
			AppRunner.launch(AppRunner.intentFor(null));
		Activity screen = link != null && !link.isEmpty() ? AppRunner.launch(AppRunner.intentFor(link), 1)
				: AppRunner.launch(AppRunner.intentFor(null));
		System.out.println("SCREEN " + screen.getClass().getName());
		for (String text : AppRunner.visibleText(screen))
			System.out.println("  " + text);
		AppRunner.screenshot(screen, new File("target/screen.png"));
		System.out.println("PNG target/screen.png");
	}
}
