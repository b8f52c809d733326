/*
 * Turns the depth map passed in the launching intent into a single-image stereogram and shows it.
 * SirdView builds a pattern bitmap whose leftmost strip repeats across nofFields fields; the strip
 * is either random dots or a slice of a picked image. It then shifts each pixel by its depth, so
 * the spacing between repeats varies. Options holds the settings shared by the options dialog, the
 * image picker result and the view. It survives configuration changes through
 * onRetainNonConfigurationInstance, and changing it rebuilds and redraws the view.
 */
package se.veltania.android.si3DLite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.nio.IntBuffer;
import java.util.Random;

public class DrawSird extends Activity {

	static final int SELECT_IMAGE = 0;

	private SirdOptions sdlg;
	private SirdView sirdView;
	private Options options = new Options();

	/**
	 * Defaults are six fields of black-and-white random dots with no picked image.
	 */
	private class Options {
		public int nofFields = 6;
		public boolean randomDots = true;
		public boolean randomColors = false;
		public Uri fieldImage = null;
	}

	private class OptionsReadyListener implements SirdOptions.ReadyListener {
		@Override
		public void ready(String type, int nofF, boolean rd, boolean rc) {
			// An "image" result always opens the gallery picker. A "checkimage" result opens it
			// only while no field image has been chosen, because && binds tighter than ||.
			if (type.equals("image") || type.equals("checkimage")
					&& options.fieldImage == null) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
				startActivityForResult(intent, SELECT_IMAGE);
			} else if (type.equals("help")) {
				Intent myIntent = new Intent(DrawSird.this, HowTo.class);
				myIntent.putExtra("stype", "options");
				startActivity(myIntent);
			} else if (type.equals("ok")) {
				sirdView.setOptions(nofF, rd, rc);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sird);

		// The retained Options must be restored before SirdView is constructed, because its
		// constructor builds the stereogram from the current options.
		Options savedOpt = (Options) getLastNonConfigurationInstance();
		if (savedOpt != null) {
			options = savedOpt;
		}
		LinearLayout mainView = (LinearLayout) findViewById(R.id.sirdView);
		sirdView = new SirdView(this);
		mainView.addView(sirdView);

		ImageButton optButt = (ImageButton) findViewById(R.id.buttSirdOpt);
		optButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openSirdOptions();

			}
		});
		ImageButton backButt = (ImageButton) findViewById(R.id.buttBack);
		backButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		ImageButton shareButt = (ImageButton) findViewById(R.id.buttShare);
		shareButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LiteAlert alert = new LiteAlert(view.getContext());
				alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alert.show();
			}
		});

		ImageButton helpButton = (ImageButton) findViewById(R.id.buttSirdHelp);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent myIntent = new Intent(view.getContext(), HowTo.class);
				myIntent.putExtra("stype", "view");
				startActivity(myIntent);
			}
		});
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return options;
	}

	private void openSirdOptions() {
		sdlg = new SirdOptions(this, options.nofFields, options.randomDots,
				options.randomColors, options.fieldImage,
				new OptionsReadyListener());
		sdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sdlg.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SELECT_IMAGE) {
			if (resultCode == RESULT_OK) {
				// The picked URI is stored in options and passed to the open options dialog.
				// Cancelling the picker leaves both unchanged.
				options.fieldImage = data.getData();
				sdlg.setImage(options.fieldImage);
			}
		}
	}

	private class SirdView extends View {

		private Bitmap mBitmap;

		/**
		 * Only the first fieldwidth columns of each row get random pixels: full RGB when useColors
		 * is set, otherwise white or black with equal odds. Every later pixel copies the one
		 * fieldwidth to its left, so the strip repeats across the row.
		 */
		private Bitmap randomBitmap(boolean useColors, int width, int height,
				int fieldwidth) {

			int nofColors;
			if (useColors) {
				nofColors = 7;
			} else {
				nofColors = 2;
			}

			Random rnd = new Random();
			int[] colors = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (x < fieldwidth) {
						if (useColors) {
							colors[y * width + x] = Color.rgb(
									rnd.nextInt(256), rnd.nextInt(256),
									rnd.nextInt(256));
						} else {
							int col = rnd.nextInt(nofColors);
							if (col == 0) {
								colors[y * width + x] = Color.WHITE;
							} else if (col == 1) {
								colors[y * width + x] = Color.BLACK;
							}
						}
					} else {
						colors[y * width + x] = colors[y * width + x
								- fieldwidth];
					}
				}
			}
			return Bitmap.createBitmap(colors, width, height,
					Bitmap.Config.ARGB_8888);
		}

		/**
		 * Scales the picked image uniformly so its height matches, cuts a fieldwidth-wide slice
		 * from its left edge and draws that slice nofFields times side by side. Because fieldwidth
		 * is rounded up, the copies cover at least the full width. If loading throws before any
		 * bitmap is assigned, null is returned.
		 */
		private Bitmap selectedBitmap(int width, int height, int fieldwidth,
				int nofFields) {
			Bitmap bmp = null;
			try {
				bmp = MediaStore.Images.Media.getBitmap(getContentResolver(),
						options.fieldImage);
				float scale = (float) height / bmp.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, true);

				Bitmap slice = Bitmap.createBitmap(bmp, 0, 0, fieldwidth,
						height);

				bmp = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				Canvas comboImage = new Canvas(bmp);

				for (int i = 0; i < nofFields; i++) {
					comboImage.drawBitmap(slice, i * fieldwidth, 0, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bmp;
		}

		public SirdView(Context context) {
			super(context);
			setFocusable(true);
			createSird();
		}

		public void createSird() {
			Bundle bundle = getIntent().getExtras();
			int width = bundle.getInt("swidth");
			int height = bundle.getInt("sheight");
			byte[] form = bundle.getByteArray("smap");
			// The width is rounded up so that nofFields fields cover the whole image: 480 px with
			// 6 fields gives 80, and 481 px gives 81.
			int fieldwidth = (int) Math.ceil((double) width / options.nofFields);
			if (options.randomDots) {
				mBitmap = randomBitmap(options.randomColors, width, height,
						fieldwidth);
			} else {
				mBitmap = selectedBitmap(width, height, fieldwidth,
						options.nofFields);
			}
			// Falls back to random dots when the picked image could not be loaded.
			if (mBitmap == null) {
				mBitmap = randomBitmap(options.randomColors, width, height,
						fieldwidth);
			}
			if (mBitmap != null) {
				try {
					// The capacity is twice the pixel count, which leaves room for reads that
					// reach past the last pixel; that extra half holds zeros.
					IntBuffer mPixels = IntBuffer.allocate(width * height * 2);
					mBitmap.copyPixelsToBuffer(mPixels);
					for (int y = 0; y < height; y++) {
						// Rows are walked right to left, so each pixel copies from a position to
						// its right that has already been shifted. This carries the depth offsets
						// along the row.
						for (int x = width - 1; x >= 0; x--) {
							int currPos = y * width + x;
							// Depth bytes run from 0 to 100, with 50 as the flat background. A
							// byte of 74 gives (74-50)/5 = 4, so the pixel copies from
							// fieldwidth-4 to its right; a byte of 50 gives 0 and keeps the plain
							// field spacing.
							int diff = (form[currPos] - 50) / 5;
							int copyPos = currPos + fieldwidth - diff;
							int col = mPixels.get(copyPos);
							mPixels.put(currPos, col);
						}
					}
					// copyPixelsToBuffer left the buffer position at the end of the data, so
					// rewinding makes copyPixelsFromBuffer read from the first pixel.
					mPixels.rewind();
					mBitmap.copyPixelsFromBuffer(mPixels);
				} catch (Exception e) {
					ErrAlert alert = new ErrAlert(getContext());
					alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
					alert.show();
					e.printStackTrace();
					mBitmap = randomBitmap(options.randomColors, width, height,
							fieldwidth);
				}
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}

		/**
		 * Updates the shared Options, then rebuilds the bitmap and requests a redraw; the field
		 * image URI is left as it was.
		 */
		public void setOptions(int nofF, boolean rd, boolean rc) {
			options.nofFields = nofF;
			options.randomDots = rd;
			options.randomColors = rc;
			createSird();
			invalidate();
		}
	}
}
