/*
 * Robolectric tests for the help screen's four collapsible tabs. They check which tab the "stype"
 * extra opens first, that tapping a header opens or closes a tab with at most one open, and that
 * Back finishes the screen.
 */
package se.veltania.android.si3DLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowToTest {

	private static final int[] TABS = { R.id.llHowToDraw, R.id.llHowToView, R.id.llHowToAbout,
			R.id.llHowToOptions };

	private static HowTo open(String stype) {
		Intent intent = new Intent().putExtra("stype", stype);
		return Robolectric.buildActivity(HowTo.class, intent).setup().get();
	}

	/** The tab that is open, by its tag, its weight in the screen's layout and its header. */
	private static int openTab(HowTo activity) {
		// 0 means no tab is open; the assertion below fails if a second tab is also open.
		int open = 0;
		for (int id : TABS) {
			LinearLayout tab = (LinearLayout) activity.findViewById(id);
			// A tab counts as open when its tag is "open"; its header button text must then be
			// white, and black when closed.
			boolean isOpen = "open".equals(tab.getTag());
			assertEquals(isOpen ? Color.WHITE : Color.BLACK,
					((Button) tab.getChildAt(0)).getCurrentTextColor());
			if (isOpen) {
				assertEquals(0, open);
				// An open tab takes weight 1 in its parent layout.
				assertEquals(1f, ((LinearLayout.LayoutParams) tab.getLayoutParams()).weight, 0f);
				open = id;
			}
		}
		return open;
	}

	private static void tap(HowTo activity, int header) {
		activity.findViewById(header).performClick();
		// Idling the main looper for a second lets posted work from the tap finish before the
		// state is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void opensOnTheTabItsCallerNames() {
		assertEquals(R.id.llHowToDraw, openTab(open("draw")));
		assertEquals(R.id.llHowToView, openTab(open("view")));
		assertEquals(R.id.llHowToAbout, openTab(open("about")));
		assertEquals(R.id.llHowToOptions, openTab(open("options")));
	}

	@Test
	public void headerTapsOpenOneTabAndCloseTheOpenOneAndBackFinishes() {
		HowTo activity = open("draw");
		tap(activity, R.id.btnHowToView);
		assertEquals(R.id.llHowToView, openTab(activity));
		// Tapping the open tab's header again closes it, leaving no tab open.
		tap(activity, R.id.btnHowToView);
		assertEquals(0, openTab(activity));

		activity.findViewById(R.id.buttHowToBack).performClick();
		// Back finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
