/*
 * Robolectric test that the launcher entry is the start menu, and that its two buttons start the
 * drawing screen and the help screen on its About tab.
 */
package se.veltania.android.si3DLite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void launcherShowsMainWhoseButtonsOpenDrawingAndAboutHelp() throws Exception {
		// launch() resolves the launcher intent through the package manager, so this checks the
		// manifest entry rather than naming the class.
		Activity main = StartApp.launch();
		assertEquals(Main.class, main.getClass());

		main.findViewById(R.id.start).performClick();
		// getNextStartedActivity removes the intent it returns, so the second call sees only the
		// help intent.
		Intent draw = shadowOf(main).getNextStartedActivity();
		assertEquals(FingerPaint.class.getName(), draw.getComponent().getClassName());

		main.findViewById(R.id.help).performClick();
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(HowTo.class.getName(), help.getComponent().getClassName());
		assertEquals("about", help.getStringExtra("stype"));
	}
}
