/*
 * Shows a three-page instruction screen inside one activity by swapping layouts. Each swap creates
 * new views, so every branch re-attaches this activity as the click listener for the new page's
 * buttons. The exit button finishes the activity, and sound 0 plays between onResume and onPause.
 */
package spellcaster.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import magic.wand.R;

import spellcaster.utilities.Sounds;

public class Instruction extends Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial1_activity);
		
		((ImageView)findViewById(R.id.tut1GoButton)).setOnClickListener(this);
		((ImageView)findViewById(R.id.tutExitButton)).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		Sounds.start(getApplicationContext(), 0);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		Sounds.stop();
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		    case R.id.tut1GoButton: 
		    // Going forward from page 1 and back from page 3 both lead to page 2.
		    case R.id.tut3BackButton: setContentView(R.layout.tutorial2_activity);
		    						  ((ImageView)findViewById(R.id.tut2GoButton)).setOnClickListener(this);
		    						  ((ImageView)findViewById(R.id.tut2BackButton)).setOnClickListener(this);
		    						  ((ImageView)findViewById(R.id.tutExitButton)).setOnClickListener(this);
				
		    						  break;
		    						  
		    case R.id.tut2BackButton: setContentView(R.layout.tutorial1_activity);
		    						  ((ImageView)findViewById(R.id.tut1GoButton)).setOnClickListener(this);
		    						  ((ImageView)findViewById(R.id.tutExitButton)).setOnClickListener(this);
		    						  									
									  break;
									  
		    // Page 3 has only back and exit buttons, so it is the last page.
		    case R.id.tut2GoButton: setContentView(R.layout.tutorial3_activity);
			    					((ImageView)findViewById(R.id.tut3BackButton)).setOnClickListener(this);
			    					((ImageView)findViewById(R.id.tutExitButton)).setOnClickListener(this);
    
			    					break;
			    					
		    case R.id.tutExitButton: finish();
		    						 break;
		}
	}
}
