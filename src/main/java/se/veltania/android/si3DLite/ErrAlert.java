/*
 * A plain error dialog using the alerterr layout; its only wired button dismisses it. DrawSird
 * shows it when building the stereogram fails.
 */
package se.veltania.android.si3DLite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class ErrAlert extends Dialog {

	public ErrAlert(Context context) {
		super(context, R.style.DefaultDialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alerterr);

		ImageButton buttonOK = (ImageButton) findViewById(R.id.buttonDrawOk);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
