/*
 * A dialog for adjusting stroke depth and brush width with two sliders. The constructor stores the
 * current values, and onCreate sets the sliders from them. OK reads the slider positions back,
 * hands them to the ReadyListener and dismisses the dialog. Cancel only dismisses it, so the
 * caller's values stay as they were.
 */
package se.veltania.android.si3DLite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

public class DrawOptions extends Dialog {

	/**
	 * Called once for each OK press with the two slider positions; FingerPaint applies them to its
	 * paint for later strokes.
	 */
	public interface ReadyListener {
		public void ready(int depth, int strokeWidth);
	}

	private int strokeWidth;
	private int depth;
	private ReadyListener readyListener;

	public DrawOptions(Context context, int depth, int strokeWidth,
			ReadyListener readyListener) {
		super(context, R.style.DefaultDialog);
		this.strokeWidth = strokeWidth;
		this.depth = depth;
		this.readyListener = readyListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawoptions);

		SeekBar depthSlider = (SeekBar) findViewById(R.id.sliderDepth);
		depthSlider.setProgress(depth);
		SeekBar brushSlider = (SeekBar) findViewById(R.id.sliderBrush);
		brushSlider.setProgress(strokeWidth);

		ImageButton buttonOK = (ImageButton) findViewById(R.id.buttonDrawOk);
		buttonOK.setOnClickListener(new OKListener());
		ImageButton buttonCancel = (ImageButton) findViewById(R.id.buttonDrawCancel);
		buttonCancel.setOnClickListener(new CancelListener());
	}

	private class OKListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The sliders are looked up again at click time, so the listener gets their current
			// positions rather than the values passed to the constructor.
			SeekBar depthSlider = (SeekBar) findViewById(R.id.sliderDepth);
			SeekBar brushSlider = (SeekBar) findViewById(R.id.sliderBrush);

			readyListener.ready(depthSlider.getProgress(), brushSlider.getProgress());
			dismiss();
		}
	}

	private class CancelListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	}
}
