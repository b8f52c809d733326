/*
 * Robolectric tests for the drawing screen. They feed synthetic touch strokes to its DrawView and
 * inspect the stroke stack it keeps: default depth and width, undo and redo, values from the
 * options dialog, shake-to-clear through a fake accelerometer, and strokes kept across recreation.
 */
package se.veltania.android.si3DLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class FingerPaintTest {

	static FingerPaint.DrawView drawView(FingerPaint activity) {
		// The drawing view is the first child of the mainView container.
		return (FingerPaint.DrawView) ((LinearLayout) activity.findViewById(R.id.mainView)).getChildAt(0);
	}

	/** A finger stroke from (x0, y0) to (x1, y1), as the host delivers it. */
	static void stroke(FingerPaint activity, float x0, float y0, float x1, float y1) {
		FingerPaint.DrawView view = drawView(activity);
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[][] points = { { x0, y0 }, { x1, y1 }, { x1, y1 } };
		for (int i = 0; i < 3; i++) {
			// obtain(downTime, eventTime, action, x, y, metaState) gives event times 0, 1 and 2.
			// UP repeats the end point, so the path ends where the move did.
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], points[i][0], points[i][1], 0));
		}
	}

	private static FingerPaint.Stroke last(FingerPaint activity) {
		// peek() reads the top stroke without removing it, and throws EmptyStackException when no
		// stroke exists.
		return drawView(activity).getStrokes().peek();
	}

	@Test
	public void strokeIsPaintedWithDefaultDepthAndWidth() {
		FingerPaint activity = Robolectric.setupActivity(FingerPaint.class);
		stroke(activity, 10, 10, 100, 100);

		Stack<FingerPaint.Stroke> strokes = drawView(activity).getStrokes();
		assertEquals(1, strokes.size());
		// A fresh screen draws with depth 75 and brush width 50, the values the options sliders
		// start at.
		assertEquals(75, strokes.peek().getDepth());
		assertEquals(50, strokes.peek().getWidth());
		assertFalse(strokes.peek().getPath().isEmpty());
	}

	@Test
	public void undoAndRedoButtonsMoveTheLastStrokeAndANewStrokeClearsRedo() {
		FingerPaint activity = Robolectric.setupActivity(FingerPaint.class);
		Stack<FingerPaint.Stroke> strokes = drawView(activity).getStrokes();
		stroke(activity, 10, 10, 100, 100);
		stroke(activity, 20, 20, 200, 200);
		// Keeping the object lets the redo check compare identity, not just the count.
		FingerPaint.Stroke second = strokes.peek();

		activity.findViewById(R.id.buttDrawUndo).performClick();
		assertEquals(1, strokes.size());
		activity.findViewById(R.id.buttDrawRedo).performClick();
		assertEquals(2, strokes.size());
		assertTrue(second == strokes.peek());

		activity.findViewById(R.id.buttDrawUndo).performClick();
		// A new stroke after an undo clears the redo history. The redo that follows then does
		// nothing: the size stays 2 and the top is the new stroke.
		stroke(activity, 30, 30, 60, 60);
		activity.findViewById(R.id.buttDrawRedo).performClick();
		assertEquals(2, strokes.size());
		assertFalse(second == strokes.peek());

		activity.findViewById(R.id.buttDrawUndo).performClick();
		activity.findViewById(R.id.buttDrawUndo).performClick();
		// Three undos on two strokes: the extra undo on an empty stack must not fail.
		activity.findViewById(R.id.buttDrawUndo).performClick();
		assertTrue(strokes.isEmpty());
	}

	private static DrawOptions openOptions(FingerPaint activity) {
		activity.findViewById(R.id.buttDrawOptions).performClick();
		DrawOptions dialog = (DrawOptions) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void optionsDialogShowsCurrentValuesOkAppliesThemAndCancelChangesNothing() {
		FingerPaint activity = Robolectric.setupActivity(FingerPaint.class);
		DrawOptions dialog = openOptions(activity);
		SeekBar depth = (SeekBar) dialog.findViewById(R.id.sliderDepth);
		SeekBar brush = (SeekBar) dialog.findViewById(R.id.sliderBrush);
		// The sliders open at the current depth and width.
		assertEquals(75, depth.getProgress());
		assertEquals(50, brush.getProgress());
		depth.setProgress(30);
		brush.setProgress(20);
		dialog.findViewById(R.id.buttonDrawOk).performClick();
		assertFalse(dialog.isShowing());
		stroke(activity, 10, 10, 100, 100);
		// OK applies the new values to the next stroke drawn.
		assertEquals(30, last(activity).getDepth());
		assertEquals(20, last(activity).getWidth());

		dialog = openOptions(activity);
		depth = (SeekBar) dialog.findViewById(R.id.sliderDepth);
		assertEquals(30, depth.getProgress());
		depth.setProgress(90);
		// Cancel drops the slider change, so strokes keep depth 30 and width 20.
		dialog.findViewById(R.id.buttonDrawCancel).performClick();
		assertFalse(dialog.isShowing());
		stroke(activity, 10, 10, 100, 100);
		assertEquals(30, last(activity).getDepth());
		assertEquals(20, last(activity).getWidth());
	}

	private static AlertDialog shake(SensorManager sensors) throws InterruptedException {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A resting sample with only gravity on z, then a jolt of 30 on x.
		float[][] samples = { { 0, 0, 9.8f }, { 30, 0, 9.8f } };
		for (float[] values : samples) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(values).setTimestamp(0).build());
			// FingerPaint reads the wall clock and takes one sample per 100 ms.
			Thread.sleep(150);
		}
		// The shake is expected to raise the clear question as an AlertDialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void shakeAsksToClearOkClearsAndCancelKeeps() throws InterruptedException {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the activity is set up, so it is present for the
		// activity's whole life.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		FingerPaint activity = Robolectric.setupActivity(FingerPaint.class);
		stroke(activity, 10, 10, 100, 100);

		AlertDialog ask = shake(sensors);
		assertTrue(ask.isShowing());
		assertEquals("Do you want to clear your drawing?", shadowOf(ask).getMessage());
		// The negative button keeps the drawing; idling the looper runs any work the click posted.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, drawView(activity).getStrokes().size());

		ask = shake(sensors);
		assertTrue(ask.isShowing());
		// The positive button clears every stroke.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawView(activity).getStrokes().isEmpty());
	}

	@Test
	public void strokesSurviveAConfigurationChange() {
		// The controller is kept so the same activity can be recreated.
		ActivityController<FingerPaint> controller = Robolectric.buildActivity(FingerPaint.class).setup();
		stroke(controller.get(), 10, 10, 100, 100);
		FingerPaint.Stroke drawn = last(controller.get());

		controller.recreate();
		assertEquals(1, drawView(controller.get()).getStrokes().size());
		// The very same Stroke object is on top after recreation, so strokes are carried over, not
		// redrawn.
		assertTrue(drawn == last(controller.get()));
	}
}
