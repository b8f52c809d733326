/*
 * Start menu activity: it inflates the main layout and wires two image buttons. One launches the
 * drawing screen, and the other launches the help screen with an "stype" extra set to "about".
 */
package se.veltania.android.si3DLite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * Start menu: Start opens the drawing screen, Help opens the help screen on its About tab.
 */
public class Main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, or both lookups return null and the listener
		// calls fail.
		setContentView(R.layout.main);

		ImageButton startButt = (ImageButton) findViewById(R.id.start);
		startButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(view.getContext(), FingerPaint.class));
			}
		});

		ImageButton helpButt = (ImageButton) findViewById(R.id.help);
		helpButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent myIntent = new Intent(view.getContext(), HowTo.class);
				// The "stype" string picks which help tab opens first; the help tests open it with
				// draw, view, about or options.
				myIntent.putExtra("stype", "about");
				startActivity(myIntent);
			}
		});
	}
}
