/*
 * Collects drawing options in a dialog: a number of fields, random dots or a chosen image, and
 * random colors, seeded from constructor values. Every outcome goes through ReadyListener.ready
 * with an action string: "ok" carries the final values and dismisses, while "help", "image" and
 * "checkimage" pass zeros and keep the dialog open for the caller to act on. The caller can push a
 * picked image back through setImage, which draws a thumbnail. ShowExtra swaps between the image
 * picker row and the color checkbox according to the selected source.
 */
package se.veltania.android.si3DLite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class SirdOptions extends Dialog
{

	private int nofFields;
	private boolean randomDots;
	private boolean randomColors;
	private Uri selImage;
	private ImageView thumb;
    private ReadyListener readyListener;

    public interface ReadyListener
    {
        public void ready (String action, int nofField, boolean randomDots, boolean randomColors);
    }

    public SirdOptions (Context context, int nofFields, boolean randomDots, boolean randomColors,
			Uri selImage, ReadyListener readyListener)
	{
		super (context, R.style.DefaultDialog);
		this.nofFields = nofFields;
		this.randomDots = randomDots;
		this.randomColors = randomColors;
		this.selImage = selImage;
		this.readyListener = readyListener;
	}
	
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
    	super.onCreate (savedInstanceState);
    	
        setContentView (R.layout.sirdoptions);
        
        SeekBar nof = (SeekBar) findViewById (R.id.sliderNof);
        // The slider is offset by 2: progress 0 means 2 fields, so nofFields 5 sets progress 3;
        // OKListener and NofChanged add the 2 back.
        nof.setProgress (nofFields-2);
        nof.setOnSeekBarChangeListener (new NofChanged());

        TextView tnof = (TextView) findViewById (R.id.txtNof);
        tnof.setText (String.valueOf (nofFields));

        RadioButton radioRandom = (RadioButton) findViewById (R.id.radioRandom);
        radioRandom.setChecked (randomDots);
        radioRandom.setOnClickListener (new RbRandomListener());
        
        RadioButton radioImage = (RadioButton) findViewById (R.id.radioSelect);
        radioImage.setChecked (!randomDots);
        radioImage.setOnClickListener (new RbImageListener());
        
        CheckBox cbColor = (CheckBox) findViewById (R.id.cbColor);
        cbColor.setChecked (randomColors);

        Button buttonImg = (Button) findViewById (R.id.buttonGetImage);
        buttonImg.setOnClickListener (new GetImgListener());

        ImageButton buttonOK = (ImageButton) findViewById (R.id.buttonSirdOk);
        buttonOK.setOnClickListener (new OKListener());

        ImageButton buttonCancel = (ImageButton) findViewById(R.id.buttonSirdCancel);
        buttonCancel.setOnClickListener (new CancelListener());

        ImageButton helpButton = (ImageButton) findViewById (R.id.buttonOptHelp);
        helpButton.setOnClickListener (new HelpListener());

        thumb = (ImageView) findViewById (R.id.selImage);
        setImage (selImage);
        
        ShowExtra (!randomDots);
    }

    public void setImage (Uri img)
    {
        if (img != null)
    	{
    		try {

    			Bitmap bmp = MediaStore.Images.Media.getBitmap (getContext().getContentResolver(), img);
        		// Fits the image in a 100 by 40 box keeping its aspect. It first scales to 40 px
        		// high, and if that is wider than 100 px it scales to 100 px wide instead. A
        		// 400x200 image gets 0.2, becoming 80x40; a 1000x200 one would be 200 wide, so it
        		// gets 0.1, becoming 100x20.
        		float scale = 40/(float)bmp.getHeight();
        		if (bmp.getWidth()*scale > 100)
        			scale = 100/(float)bmp.getWidth();
        		Matrix matrix = new Matrix();
        		matrix.preScale (scale, scale);
        		bmp = Bitmap.createBitmap (bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    			
    			thumb.setImageBitmap (bmp);

    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}        		

    	}
    }
    
    /**
     * Shows the image row and hides the color checkbox when the image source is selected, and the
     * reverse otherwise.
     */
    private void ShowExtra (boolean image)
    {
    	LinearLayout b = (LinearLayout) findViewById (R.id.llGetImage);
    	CheckBox c = (CheckBox) findViewById (R.id.cbColor);
    	
    	b.setVisibility (image ? View.VISIBLE : View.GONE);
    	c.setVisibility (image ? View.GONE : View.VISIBLE);

    }
    
    // Button callbacks

    // "OK" button
    private class OKListener implements android.view.View.OnClickListener
	{
		public void onClick (View v)
		{
			SeekBar nof = (SeekBar) findViewById (R.id.sliderNof);
			nofFields = nof.getProgress() + 2;

			RadioButton radioRand = (RadioButton) findViewById (R.id.radioRandom);
			
			CheckBox cbColor = (CheckBox) findViewById (R.id.cbColor);
			
	        // The checkbox state is reported even while it is hidden because the image source is
	        // selected.
	        readyListener.ready ("ok", nofFields, radioRand.isChecked(), cbColor.isChecked());
			
			SirdOptions.this.dismiss();
		}
	}

    private class CancelListener implements android.view.View.OnClickListener
	{
		public void onClick (View v)
		{
			SirdOptions.this.dismiss();
		}
	}

    private class HelpListener implements android.view.View.OnClickListener
	{
		public void onClick (View v)
		{ 
	        readyListener.ready ("help", 0, false, false);
		}
	}
    
    private class GetImgListener implements android.view.View.OnClickListener
	{
		public void onClick (View v)
		{
	        readyListener.ready ("image", 0, false, false);
		}
	}
    
    private class RbImageListener implements View.OnClickListener
    {
		public void onClick (View v)
		{
			RadioButton rb = (RadioButton) findViewById (R.id.radioSelect);
			// Only choosing the image source notifies the listener; the layout still updates
			// either way.
			if (rb.isChecked())
		        readyListener.ready ("checkimage", 0, false, false);
			
			ShowExtra (rb.isChecked());
		}
	}
    
    private class RbRandomListener implements View.OnClickListener
    {
		public void onClick (View v)
		{
			// Reads radioSelect rather than the clicked button, so the visible controls follow
			// whichever source ends up selected.
			RadioButton rb = (RadioButton) findViewById (R.id.radioSelect);
			ShowExtra (rb.isChecked());
		}
	}
    
    private class NofChanged implements SeekBar.OnSeekBarChangeListener
    {

		public void onProgressChanged (SeekBar seekBar, int progress, boolean fromTouch)
		{
			TextView tnof = (TextView) findViewById (R.id.txtNof);
	        tnof.setText (String.valueOf (progress+2));
		}

		public void onStartTrackingTouch (SeekBar seekBar) {}
		public void onStopTrackingTouch (SeekBar seekBar) {}
    	
    }
    
    
}
