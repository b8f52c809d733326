/*
 * A drawing screen where finger strokes paint a depth map in shades of grey, which DrawSird later
 * turns into a stereogram. DrawView keeps strokes on an undo stack with a redo stack and replays
 * them on every draw onto both the screen and an offscreen bitmap. Each stroke records the width
 * and depth the shared MyPaint had when the stroke ended. The Make button converts that bitmap
 * into a byte depth map in the intent extras on a background thread, then starts DrawSird. Shaking
 * the device offers to clear the drawing, and the stroke stack survives configuration changes.
 */
package se.veltania.android.si3DLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.Stack;

public class FingerPaint extends Activity implements SensorListener {
	private MyPaint mPaint;
	private DrawView drawView;
	private int iniStrokeWidth = 50;
	private int iniDepth = 75;
	private Intent sirdIntent;
	private ProgressDialog progdlg;

	// Sensor stuff
	private SensorManager sensorMgr;
	/**
	 * A starting value of -1 makes the first sample's time gap huge, so that sample cannot
	 * register as a shake.
	 */
	private long lastUpdate = -1;
	private float x, y, z;
	private float last_x, last_y, last_z;
	private static final int SHAKE_THRESHOLD = 800;
	private boolean alert = false;

	// Savestate
	public class Stroke {
		private Path aPath;
		private int aWidth;
		private int aDepth;

		public Stroke(Path aPath, int aWidth, int aDepth) {
			this.aPath = aPath;
			this.aWidth = aWidth;
			this.aDepth = aDepth;
		}

		public Path getPath() {
			return aPath;
		}

		public int getWidth() {
			return aWidth;
		}

		public int getDepth() {
			return aDepth;
		}
	}

	public class DrawView extends View {

		/**
		 * The offscreen copy of the drawing, filled by onDraw and read by getExtras. It is sized
		 * to the display, not to the view.
		 */
		private Bitmap mBitmap;
		private Canvas mCanvas;
		private Path mPath;
		private float mX, mY;
		private static final float TOUCH_TOLERANCE = 4;
		/**
		 * strokes is the visible history; redos holds undone strokes until the next new stroke
		 * clears them.
		 */
		private Stack<Stroke> strokes;
		private Stack<Stroke> redos;
		/**
		 * This paint is reused to replay stored strokes, and onDraw resets its width and depth for
		 * each one.
		 */
		private MyPaint strokePaint = new MyPaint(0, 0);

		public DrawView(Context c, Stack<Stroke> strokes) {
			super(c);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			if (strokes != null) {
				this.strokes = strokes;
			} else {
				this.strokes = new Stack<Stroke>();
			}
			this.redos = new Stack<Stroke>();
			mBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			mPath = new Path();
			mCanvas = new Canvas(mBitmap);
		}

		public Stack<Stroke> getStrokes() {
			return strokes;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}

		/**
		 * Empties both stacks, so cleared strokes cannot be brought back with redo.
		 */
		public void clear() {
			strokes.clear();
			redos.clear();
			invalidate();
		}

		public void undo() {
			if (!strokes.empty()) {
				Stroke stroke = strokes.pop();
				redos.push(stroke);
				invalidate();
			}
		}

		public void redo() {
			if (!redos.empty()) {
				Stroke stroke = redos.pop();
				strokes.push(stroke);
				invalidate();
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Both canvases start from grey 128, which getColorDepth maps to 50, the same flat
			// depth as a transparent pixel. The in-progress path is drawn last, with the current
			// paint.
			canvas.drawColor(Color.rgb(128, 128, 128));
			mCanvas.drawColor(Color.rgb(128, 128, 128));
			Iterator<Stroke> i = strokes.iterator();
			while (i.hasNext()) {
				Stroke item = i.next();
				strokePaint.setWidth(item.getWidth());
				strokePaint.setDepth(item.getDepth());
				canvas.drawPath(item.getPath(), strokePaint);
				mCanvas.drawPath(item.getPath(), strokePaint);
			}
			canvas.drawPath(mPath, mPaint);
			mCanvas.drawPath(mPath, mPaint);
		}

		private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			// Moves under 4 px on both axes are dropped. Otherwise a quadratic curve is added,
			// using the previous point as control and ending at the midpoint, which smooths the
			// line.
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() {
			mPath.lineTo(mX, mY);
			// The stroke keeps a reference to mPath, so a new Path is created afterwards instead
			// of resetting this one. Pushing a new stroke also clears the redo history.
			strokes.push(new Stroke(mPath, mPaint.getWidth(), mPaint.getDepth()));
			redos.clear();
			mPath = new Path();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			return true;
		}
	}

	/**
	 * A paint whose grey level encodes depth. The width it reports is the slider value, while the
	 * drawn stroke is half of that.
	 */
	public class MyPaint extends Paint {
		private int width;
		private int depth;

		public MyPaint(int aWidth, int aDepth) {
			super();
			setAntiAlias(true);
			setDither(true);
			setStyle(Paint.Style.STROKE);
			setStrokeJoin(Paint.Join.ROUND);
			setStrokeCap(Paint.Cap.ROUND);
			setWidth(aWidth);
			setDepth(aDepth);
		}

		public int getWidth() {
			return width;
		}

		public int getDepth() {
			return depth;
		}

		public void setWidth(int awidth) {
			this.width = awidth;
			// This is integer halving: a width of 50 draws 25 px, and 1 draws 0, which Android
			// treats as a hairline.
			this.setStrokeWidth(awidth / 2);
		}

		public void setDepth(int adepth) {
			this.depth = adepth;
			// Depth 0 to 100 becomes grey 0 to 255; for example, 75 gives 75*255/100 = 191.
			int cfrac = adepth * 255 / 100;
			this.setColor(Color.rgb(cfrac, cfrac, cfrac));
		}
	}

	private class OptionsReadyListener implements DrawOptions.ReadyListener {
		@Override
		public void ready(int d, int sw) {
			mPaint.setDepth(d);
			// This affects only strokes drawn from now on; stored strokes keep their own width and
			// depth.
			mPaint.setWidth(sw);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw);

		// These are strokes retained from before a configuration change. On first start the value
		// is null, and DrawView then creates an empty stack.
		Stack<Stroke> strokes = (Stack<Stroke>) getLastNonConfigurationInstance();

		LinearLayout mainView = (LinearLayout) findViewById(R.id.mainView);
		drawView = new DrawView(this, strokes);
		mainView.addView(drawView);

		// mPaint must exist before the first draw, since onDraw uses it for the current path.
		mPaint = new MyPaint(iniStrokeWidth, iniDepth);

		ImageButton optButt = (ImageButton) findViewById(R.id.buttDrawOptions);
		optButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openDrawOptions();
			}
		});

		ImageButton undoButt = (ImageButton) findViewById(R.id.buttDrawUndo);
		undoButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				drawView.undo();
			}
		});

		ImageButton redoButt = (ImageButton) findViewById(R.id.buttDrawRedo);
		redoButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				drawView.redo();
			}
		});

		ImageButton howtoButton = (ImageButton) findViewById(R.id.buttDrawQ);
		howtoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent myIntent = new Intent(view.getContext(), HowTo.class);
				myIntent.putExtra("stype", "draw");
				startActivity(myIntent);
			}
		});

		ImageButton sirdButt = (ImageButton) findViewById(R.id.buttMake);
		sirdButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sirdIntent = new Intent(view.getContext(), DrawSird.class);
				progdlg = ProgressDialog.show(view.getContext(), "",
						"Creating si3D...", true);
				// The depth-map conversion runs off the UI thread while the progress dialog shows.
				// The thread then starts DrawSird and dismisses the dialog.
				Thread myThread = new Thread(new Runnable() {
					@Override
					public void run() {
						getExtras(sirdIntent);
						startActivity(sirdIntent);
						progdlg.dismiss();
					}
				});
				myThread.start();
			}
		});
	}

	protected void onPause() {
		if (sensorMgr != null) {
			sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
			sensorMgr = null;
		}
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		// The accelerometer is listened to only while the activity is resumed; onPause unregisters
		// it and drops the manager.
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		boolean accelSupported = sensorMgr.registerListener(this,
				SensorManager.SENSOR_ACCELEROMETER,
				SensorManager.SENSOR_DELAY_GAME);
		if (!accelSupported) {
			sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
		}
	}

	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	public void onSensorChanged(int sensor, float[] values) {
		if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
			long curTime = System.currentTimeMillis();

			// Samples are taken at most every 100 ms. Speed is the change in x+y+z per
			// millisecond, times 10000. A change of 10 over 100 ms gives 1000, which is above the
			// 800 threshold, so the clear prompt opens unless one is already showing.
			if ((curTime - lastUpdate) > 100) {
				long diffTime = (curTime - lastUpdate);
				lastUpdate = curTime;

				x = values[SensorManager.DATA_X];
				y = values[SensorManager.DATA_Y];
				z = values[SensorManager.DATA_Z];

				float speed = Math.abs(x + y + z - last_x - last_y - last_z)
						/ diffTime * 10000;
				if (speed > SHAKE_THRESHOLD && !alert) {
					clearDrawing();
				}
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
	}

	private void clearDrawing() {
		// alert blocks further shake prompts until OK, Cancel or dismissing the prompt resets it.
		alert = true;
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle("Alert");
		dlg.setMessage("Do you want to clear your drawing?");
		dlg.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				drawView.clear();
				alert = false;
			}
		});
		dlg.setButton2("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert = false;
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				alert = false;
			}
		});
		dlg.show();
	}

	private byte getColorDepth(int acol) {
		byte res;
		if (acol == Color.TRANSPARENT) {
			res = 50;
		} else {
			// Only the red channel is read, since strokes are grey, and it is scaled to 0 to 100.
			// Grey 191 gives 191*100/255 = 74, and grey 128 gives 50.
			res = (byte) (Color.red(acol) * 100 / 255);
		}
		return res;
	}

	private void getExtras(Intent intent) {
		Bitmap bmp = drawView.getBitmap();
		// One byte per pixel in row-major order (width*y + x), the same indexing DrawSird uses to
		// read smap. The bitmap holds whatever the last onDraw painted.
		byte[] amap = new byte[bmp.getWidth() * bmp.getHeight()];
		for (int x = 0; x < bmp.getWidth(); x++) {
			for (int y = 0; y < bmp.getHeight(); y++) {
				int pos = bmp.getWidth() * y + x;
				int acol = bmp.getPixel(x, y);
				amap[pos] = getColorDepth(acol);
			}
		}
		intent.putExtra("smap", amap);
		intent.putExtra("swidth", bmp.getWidth());
		intent.putExtra("sheight", bmp.getHeight());
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Retains the stroke stack itself, so the undo history survives a configuration change
		// while the redo history starts empty.
		return drawView.getStrokes();
	}

	private void openDrawOptions() {
		// The dialog's sliders start at the current depth and the unhalved slider width.
		DrawOptions sdlg = new DrawOptions(this, mPaint.getDepth(),
				mPaint.getWidth(), new OptionsReadyListener());
		sdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sdlg.show();
	}

}
