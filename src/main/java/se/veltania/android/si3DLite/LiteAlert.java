/*
 * Shows an info dialog in the DefaultDialog style, built from the alertlite layout, whose OK image
 * button dismisses it.
 */
package se.veltania.android.si3DLite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/*
 * Alert info dialog
 * for si3D Lite
 */

public class LiteAlert extends Dialog {

	public LiteAlert (Context context){
		super(context, R.style.DefaultDialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertlite);

		ImageButton buttonOK = (ImageButton) findViewById(R.id.buttonDrawOk);
		buttonOK.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				LiteAlert.this.dismiss(); 
			}
		});
	}
}
