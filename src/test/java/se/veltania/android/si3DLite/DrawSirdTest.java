/*
 * Robolectric tests for the stereogram screen and the path into it. Each test builds a small W×H
 * depth map and starts DrawSird with it as intent extras, then renders the stereogram view into a
 * bitmap and checks the pattern's repeat period pixel by pixel. Other tests drive the options
 * dialog, the image picker, the Lite share notice and the error notice, and check that options
 * survive a configuration change. One test also covers the drawing screen's Make button that
 * produces the map.
 */
package se.veltania.android.si3DLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawSirdTest {

	/**
	 * At the default six fields, W = 120 gives a 20 pixel field; with four fields it gives 120 / 4
	 * = 30. Both periods are checked below.
	 */
	private static final int W = 120, H = 24;

	/** A flat depth map with a block of the given depth (75 shifts by 5) in rows 2 to 7, columns 30 to 89. */
	private static byte[] map(int depth) {
		// Depth 50 is the flat background; a pixel at that depth repeats at exactly the field
		// width.
		byte[] map = new byte[W * H];
		Arrays.fill(map, (byte) 50);
		for (int y = 2; y < 8; y++) {
			// The fill end is exclusive, so the block covers x = 30 up to and including 89, at
			// index y * W + x.
			Arrays.fill(map, y * W + 30, y * W + 90, (byte) depth);
		}
		return map;
	}

	private static ActivityController<DrawSird> sird(byte[] map) {
		// The extra names and the sizes must agree with the map length W * H. A shorter map takes
		// the error path tested further down.
		Intent intent = new Intent().putExtra("smap", map).putExtra("swidth", W).putExtra("sheight", H);
		// setup() runs create, start, resume and makes the activity visible, so the view exists
		// and can be drawn.
		return Robolectric.buildActivity(DrawSird.class, intent).setup();
	}

	/** What the stereogram view draws, read back from a bitmap canvas. */
	private static int[] pixels(Activity activity) {
		// The stereogram view is the first child of the sirdView container.
		View view = ((LinearLayout) activity.findViewById(R.id.sirdView)).getChildAt(0);
		// The bitmap has the map's size, so pixel index i = y * W + x lines up with the depth map
		// index.
		Bitmap out = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(out));
		int[] px = new int[W * H];
		for (int i = 0; i < px.length; i++) {
			// Index to coordinates: i = 125 gives column 125 % 120 = 5 and row 125 / 120 = 1.
			px[i] = out.getPixel(i % W, i / W);
		}
		return px;
	}

	/** Each row but the last repeats every field width, and every dot is opaque. */
	private static void assertFields(int[] px, int fieldwidth) {
		for (int y = 0; y < H - 1; y++) {
			for (int x = 0; x < W; x++) {
				assertEquals(0xFF, Color.alpha(px[y * W + x]));
				// The guard keeps the partner pixel inside the row: with field width 20, x = 99 is
				// compared with x = 119, and x = 100 is skipped.
				if (x + fieldwidth < W) {
					assertEquals(px[y * W + x + fieldwidth], px[y * W + x]);
				}
			}
		}
	}

	private static SirdOptions openOptions(Activity activity) {
		// The click shows the options dialog at once, so the latest shown dialog is it. The cast
		// fails if some other dialog was shown last.
		activity.findViewById(R.id.buttSirdOpt).performClick();
		return (SirdOptions) ShadowDialog.getLatestDialog();
	}

	@Test
	public void makeStartsTheStereogramWithTheDrawingsDepthMap() throws Exception {
		FingerPaint paint = Robolectric.setupActivity(FingerPaint.class);
		paint.findViewById(R.id.buttMake).performClick();
		// A progress dialog is up while the depth map is built.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Intent started = null;
		// Polls for up to 200 × 50 ms = 10 s, because the started intent can arrive after the
		// click has returned.
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(50);
			started = shadowOf(paint).getNextStartedActivity();
		}
		// Running the main looper's queued work lets the progress dialog be dismissed before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		assertEquals(DrawSird.class.getName(), started.getComponent().getClassName());
		DisplayMetrics metrics = paint.getResources().getDisplayMetrics();
		// The map has the display's size, one depth byte per screen pixel.
		assertEquals(metrics.widthPixels, started.getIntExtra("swidth", 0));
		assertEquals(metrics.heightPixels, started.getIntExtra("sheight", 0));
		byte[] map = started.getByteArrayExtra("smap");
		assertEquals(metrics.widthPixels * metrics.heightPixels, map.length);
		// An untouched corner of the drawing has depth 50, the same flat value that map() uses as
		// its background.
		assertEquals(50, map[0]);
	}

	@Test
	public void stereogramRepeatsEveryFieldWhereFlatAndIsShiftedWhereRaised() {
		int[] px = pixels(sird(map(75)).get());
		// 20 is the default field width, 120 / 6.
		int fieldwidth = 20, shifted = 0;
		for (int y = 0; y < H - 1; y++) {
			for (int x = 0; x < W; x++) {
				int i = y * W + x;
				// Default random dots are only black or white.
				assertTrue(px[i] == Color.BLACK || px[i] == Color.WHITE);
				boolean raised = y >= 2 && y < 8 && x >= 30 && x < 90;
				if (raised) {
					// Inside the raised block the period shrinks from 20 to 20 - 5 = 15. x stays
					// below 90, so i + 20 stays within the row.
					assertEquals(px[i + fieldwidth - 5], px[i]);
					shifted += px[i] != px[i + fieldwidth] ? 1 : 0;
				} else if (x + fieldwidth < W) {
					assertEquals(px[i + fieldwidth], px[i]);
				}
			}
		}
		// At least one raised pixel must differ from its 20 step partner; otherwise the block
		// would not show.
		assertTrue(shifted > 0);
	}

	@Test
	public void optionsShowCurrentValuesOkRebuildsAndCancelKeeps() {
		DrawSird activity = sird(map(50)).get();
		int[] before = pixels(activity);
		SirdOptions dialog = openOptions(activity);
		SeekBar nof = (SeekBar) dialog.findViewById(R.id.sliderNof);
		TextView label = (TextView) dialog.findViewById(R.id.txtNof);
		// The label shows progress + 2: progress 4 reads "6", progress 2 reads "4", progress 1
		// reads "3".
		assertEquals(4, nof.getProgress());
		assertEquals("6", label.getText().toString());
		// The label follows the slider at once, before OK or Cancel.
		nof.setProgress(2);
		assertEquals("4", label.getText().toString());
		dialog.findViewById(R.id.buttonSirdCancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancel leaves the drawn stereogram identical, pixel for pixel.
		assertArrayEquals(before, pixels(activity));

		dialog = openOptions(activity);
		// The reopened dialog shows 4 again, not the cancelled 2, so it reads the activity's
		// current value rather than the last slider position.
		assertEquals(4, ((SeekBar) dialog.findViewById(R.id.sliderNof)).getProgress());
		((SeekBar) dialog.findViewById(R.id.sliderNof)).setProgress(2);
		((CheckBox) dialog.findViewById(R.id.cbColor)).setChecked(true);
		dialog.findViewById(R.id.buttonSirdOk).performClick();
		assertFalse(dialog.isShowing());
		int[] after = pixels(activity);
		// Four fields give a period of 120 / 4 = 30.
		assertFields(after, 30);
		boolean coloured = false;
		for (int c : after) {
			// With the colour option, at least one opaque dot is neither black nor white.
			coloured |= c != Color.BLACK && c != Color.WHITE && Color.alpha(c) == 0xFF;
		}
		assertTrue(coloured);
	}

	@Test
	public void radioButtonsSwapTheImageRowAndTheColourBox() {
		DrawSird activity = sird(map(75)).get();
		SirdOptions dialog = openOptions(activity);
		View imageRow = dialog.findViewById(R.id.llGetImage);
		View colour = dialog.findViewById(R.id.cbColor);
		// Random mode is the default, with the image row hidden and the colour box shown.
		assertEquals(View.GONE, imageRow.getVisibility());
		assertEquals(View.VISIBLE, colour.getVisibility());

		// Choosing image mode swaps their visibility and also launches an image pick straight
		// away.
		dialog.findViewById(R.id.radioSelect).performClick();
		assertEquals(View.VISIBLE, imageRow.getVisibility());
		assertEquals(View.GONE, colour.getVisibility());
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		dialog.findViewById(R.id.radioRandom).performClick();
		assertEquals(View.GONE, imageRow.getVisibility());
		assertEquals(View.VISIBLE, colour.getVisibility());
	}

	@Test
	public void pickedImageShowsAsThumbnailAndOkBuildsFromIt() {
		DrawSird activity = sird(map(50)).get();
		SirdOptions dialog = openOptions(activity);
		dialog.findViewById(R.id.buttonGetImage).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick reads from the internal media store.
		assertEquals(MediaStore.Images.Media.INTERNAL_CONTENT_URI, pick.getData());

		Uri image = Uri.parse("content://media/internal/images/media/7");
		// The picked image comes back through the activity's result, and its thumbnail fits within
		// 100 × 40.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		Bitmap thumb = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.selImage)).getDrawable()).getBitmap();
		assertTrue(thumb.getWidth() <= 100 && thumb.getHeight() <= 40);

		dialog.findViewById(R.id.radioSelect).performClick();
		// Once an image is held, choosing image mode again starts no new pick.
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
		dialog.findViewById(R.id.buttonSirdOk).performClick();
		// Robolectric's MediaStore hands back a blank image, so its tiles are blank, not dots.
		for (int c : pixels(activity)) {
			assertEquals(0, Color.alpha(c));
		}
	}

	@Test
	public void imageChosenButNonePickedStillShowsDots() {
		DrawSird activity = sird(map(50)).get();
		SirdOptions dialog = openOptions(activity);
		// Image mode with nothing picked falls back to black and white dots at the default 20
		// pixel period.
		dialog.findViewById(R.id.radioSelect).performClick();
		dialog.findViewById(R.id.buttonSirdOk).performClick();
		assertFields(pixels(activity), 20);
	}

	@Test
	public void shareShowsTheLiteNoticeAndOkClosesIt() {
		DrawSird activity = sird(map(75)).get();
		activity.findViewById(R.id.buttShare).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		// Sharing in the Lite build shows only a notice dialog.
		assertTrue(notice instanceof LiteAlert);
		assertTrue(notice.isShowing());
		// The notice's OK button reuses the buttonDrawOk id.
		notice.findViewById(R.id.buttonDrawOk).performClick();
		assertFalse(notice.isShowing());
	}

	@Test
	public void tooShortDepthMapShowsTheErrorNoticeAndPlainRandomDots() {
		// Only W bytes are given where W * H are needed, which raises the error notice; the
		// default dots are still drawn.
		DrawSird activity = sird(new byte[W]).get();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof ErrAlert);
		assertTrue(notice.isShowing());
		assertFields(pixels(activity), 20);
		notice.findViewById(R.id.buttonDrawOk).performClick();
		assertFalse(notice.isShowing());
	}

	@Test
	public void optionsSurviveAConfigurationChange() {
		ActivityController<DrawSird> controller = sird(map(75));
		SirdOptions dialog = openOptions(controller.get());
		((SeekBar) dialog.findViewById(R.id.sliderNof)).setProgress(1);
		dialog.findViewById(R.id.buttonSirdOk).performClick();

		// recreate() destroys and rebuilds the activity, so the choice must be carried through
		// saved state.
		controller.recreate();
		dialog = openOptions(controller.get());
		assertEquals("3", ((TextView) dialog.findViewById(R.id.txtNof)).getText().toString());
	}
}
