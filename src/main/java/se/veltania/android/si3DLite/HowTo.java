/*
 * Shows a help screen of four collapsible sections, each a LinearLayout whose child 0 is a header
 * button and child 1 a ScrollView. onCreate wires each header to a ToggleItem and pre-opens the
 * section named by the "stype" intent extra. A section's state lives only in its view tag, "open"
 * or "closed". A click closes every open section with a shrinking animation and, if the clicked
 * one was closed, grows it open. MyInterpolator drives the resize by setting the ScrollView height
 * from the animation's progress on each frame.
 */
package se.veltania.android.si3DLite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class HowTo extends Activity
{

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
    	super.onCreate (savedInstanceState);
    	
        setContentView (R.layout.howto);
        
        Button buttDraw = (Button) findViewById (R.id.btnHowToDraw);
        buttDraw.setOnClickListener (new ToggleItem(R.id.llHowToDraw));

        Button buttView = (Button) findViewById (R.id.btnHowToView);
        buttView.setOnClickListener (new ToggleItem(R.id.llHowToView));

        Button buttAbout = (Button) findViewById (R.id.btnHowToAbout);
        buttAbout.setOnClickListener (new ToggleItem(R.id.llHowToAbout));

        Button buttOptions = (Button) findViewById (R.id.btnHowToOptions);
        buttOptions.setOnClickListener (new ToggleItem(R.id.llHowToOptions));
        
        // Back button
        Button backButt = (Button) findViewById (R.id.buttHowToBack);
        backButt.setOnClickListener (new View.OnClickListener() {
			
			public void onClick (View v)
			{
				HowTo.this.finish();
			}
		});

        // The "stype" extra must be present; any value other than the four known names leaves
        // every section closed.
        String stype = this.getIntent().getExtras().getString ("stype");
        if (stype.equals ("draw"))
        	PreOpenTab (R.id.llHowToDraw);
        else if (stype.equals ("view"))
        	PreOpenTab (R.id.llHowToView);
        else if (stype.equals ("about"))
        	PreOpenTab (R.id.llHowToAbout);
        else if (stype.equals ("options"))
        	PreOpenTab (R.id.llHowToOptions);
        

    }

    /**
     * Opens a section at once, without animation, into the same end state OpenTab leaves: weight
     * 1, content height WRAP_CONTENT, tag "open" and the selected header style.
     */
    private void PreOpenTab (int tabid)
    {
    	LinearLayout tab = (LinearLayout) findViewById (tabid);
    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
    	
		params.weight = 1;
		tab.setLayoutParams (params);
		
		// ToggleItem reads this tag to decide whether a click closes the section or opens it.
		tab.setTag ("open");

		ScrollView scroll = (ScrollView) tab.getChildAt (1);
		LinearLayout.LayoutParams sparams = (LinearLayout.LayoutParams) scroll.getLayoutParams();
		sparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		scroll.setLayoutParams (sparams);

		Button butt = (Button) tab.getChildAt(0);
		butt.setBackgroundDrawable (getResources().getDrawable (R.drawable.btn_howto_sel));
		butt.setTextColor (Color.WHITE);
    }

    /**
     * Uses the interpolator callback as a per-frame hook: each call resizes the ScrollView and
     * returns 1, so the animation itself always sees full progress. When closing, the start height
     * is the section's height minus its header; a 400 px section with a 50 px header gives 350, so
     * at input 0.5 the content is 175 px. When opening, the target is the parent's height less
     * five header heights.
     */
    private class MyInterpolator implements Interpolator
	{
    	private int height;
    	private boolean open;
    	private ScrollView scroll;
    	private LinearLayout.LayoutParams tabparams;
    	private LinearLayout.LayoutParams scrollparams;
    	
		public MyInterpolator (LinearLayout tab, int buttheight, boolean open)
		{
			scroll = (ScrollView) tab.getChildAt (1);
			tabparams = (LinearLayout.LayoutParams) tab.getLayoutParams();
			scrollparams = (LinearLayout.LayoutParams) scroll.getLayoutParams();

			this.open = open;
			if (!open)
			{
				height = tab.getHeight() - buttheight;
				// Dropping the weight before shrinking lets the section collapse instead of
				// keeping its share of the parent.
				tabparams.weight = 0;
		        tab.setLayoutParams (tabparams);
			}
			else
			{
				LinearLayout parent = (LinearLayout) tab.getParent();
				Button butt = (Button) tab.getChildAt(0);
				height = parent.getHeight() - butt.getHeight()*5;
			}
		}

		@Override
		public float getInterpolation (float input)
		{
			if (!open)
				scrollparams.height = (int)((1-input) * height);
			else
				scrollparams.height = (int)(input * height);
			
			scroll.setLayoutParams (scrollparams);
			
			return (1);
		}
	}
    
    private class ToggleItem implements View.OnClickListener
    {
    	private int tabid;
    	
    	public ToggleItem (int tabid)
    	{
    		this.tabid = tabid;
    	}

		public void onClick (View v)
		{
	    	LinearLayout tab = (LinearLayout) findViewById (tabid);
			// Read before the closes run, so a click on an open header only closes it.
			boolean open = (tab.getTag() != null && tab.getTag().toString().equals ("open"));
			
			CloseTab (v.getContext(), R.id.llHowToDraw);
			CloseTab (v.getContext(), R.id.llHowToView);
			CloseTab (v.getContext(), R.id.llHowToAbout);
			CloseTab (v.getContext(), R.id.llHowToOptions);

			if (!open)
				OpenTab (v.getContext(), tabid);
		}
		
		private void OpenTab (Context ctx, int tabid)
		{
	    	final LinearLayout tab = (LinearLayout) findViewById (this.tabid);
			Button butt = (Button) tab.getChildAt(0);
			final ScrollView scroll = (ScrollView) tab.getChildAt (1);
			Animation anim = AnimationUtils.loadAnimation (ctx, R.anim.slidedown);
			anim.setFillAfter (true);
    		anim.setInterpolator (new MyInterpolator (tab, butt.getHeight(), true));
    		anim.setAnimationListener (new Animation.AnimationListener() {
				
				public void onAnimationStart (Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				
				// Once grown, the section switches to weight 1 and WRAP_CONTENT, so layout
				// replaces the fixed animated height; the tag becomes "open" only at this point.
				public void onAnimationEnd (Animation animation)
				{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
					params.weight = 1;
			        tab.setLayoutParams (params);
					LinearLayout.LayoutParams sparams = (LinearLayout.LayoutParams) scroll.getLayoutParams();
					sparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					scroll.setLayoutParams (sparams);

					tab.setTag ("open");
				}
			});

			butt.setBackgroundDrawable (getResources().getDrawable (R.drawable.btn_howto_sel));
			butt.setTextColor (Color.WHITE);

			scroll.startAnimation (anim);
	    }

		private void CloseTab (Context ctx, int tabid)
		{
	    	final LinearLayout tab = (LinearLayout) findViewById (tabid);
			final Button butt = (Button) tab.getChildAt(0);
			final ScrollView scroll = (ScrollView) tab.getChildAt (1);
			// Only sections tagged "open" are animated; closed or never-opened ones are left as
			// they are.
			boolean open = (tab.getTag() != null && tab.getTag().toString().equals ("open"));

			if (open)
			{
				Animation anim = AnimationUtils.loadAnimation (ctx, R.anim.slideup);
				anim.setFillAfter (true);
				anim.setInterpolator (new MyInterpolator (tab, butt.getHeight(), false));
				anim.setAnimationListener (new Animation.AnimationListener() {
					
					public void onAnimationStart (Animation animation) {}
					public void onAnimationRepeat (Animation animation) {}
					
					// The header reverts to its unselected look only after the slide-up ends,
					// while OpenTab restyles it immediately.
					public void onAnimationEnd (Animation animation)
					{
						tab.setTag ("closed");
						
						butt.setBackgroundDrawable (getResources().getDrawable (R.drawable.howtoslider));
						butt.setTextColor (Color.BLACK);
					}
				});

				scroll.startAnimation (anim);
			}
	    }
    }

}
