/*
 * Runs the gesture spell-casting screen. A single inner listener receives each drawn gesture, asks
 * DBData for predictions, unlocks a matched spell and opens milestone, tutorial or end dialogs
 * from the unlocked count. Tutorial progress lives in the "prefs" file under "tutorial" and
 * "stage": onResume reads them to pick a dialog, and dialog buttons advance them. DBData is opened
 * in onResume and closed in onPause, so gesture handling depends on running between the two. The
 * wand and hint views are added to and removed from the gesture overlay as a stroke starts and
 * ends.
 */
package spellcaster.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import magic.wand.R;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import spellcaster.database.DBData;
import spellcaster.utilities.HintView;
import spellcaster.utilities.Sounds;
import spellcaster.utilities.UnlockSpellDialog;
import spellcaster.utilities.WandView;

public class GameZone extends Activity 
{	
	/**
	 * One listener instance serves gesture callbacks, dialog button clicks and preference changes.
	 * It is created in onCreate, before any dialog is built, because onCreateDialog registers it
	 * on buttons.
	 */
	private MagicTracing trace;
	/**
	 * Read in onResume. Stages 1, 2, 4 and 5 each open a tutorial dialog; stage 3 opens none and
	 * waits for the first matched spell.
	 */
	private int stage;
	/**
	 * autoHint and vibration start from "prefs" and are kept current by onSharedPreferenceChanged;
	 * tutorial is re-read on every resume and cleared by the skip and finish buttons.
	 */
	private boolean autoHint, vibration, tutorial;
		
	/**
	 * Dialog ids for showDialog and dismissDialog. onCreateDialog builds each dialog once, and
	 * onPrepareDialog adjusts DUMBLE_DIALOG_TUT and DUMBLE_DIALOG before every showing.
	 */
	private final int TUT_DIALOG_1			= 0, 
					  TUT_DIALOG_2			= 1,
					  TUT_DIALOG_3			= 2, 
					  DUMBLE_DIALOG_TUT		= 3,
					  DUMBLE_DIALOG			= 4, 
					  UNLOCK_HERMIONE		= 5, 
					  UNLOCK_RON			= 6, 
					  UNLOCK_VOLDEMORT		= 7,
					  END					= 8, 
					  UNLOCK_SPELLRUSH		= 9, 
					  UNLOCK_PROCASTER		= 10, 
					  UNLOCK_MASTERWIZARD	= 11, 
					  UNLOCK_PERFECTCASTER	= 12;
	
	/**
	 * Created lazily by whichever path first draws a hint, then reused and re-attached to the
	 * overlay as needed.
	 */
	private HintView  hint 			 = null; 
	/**
	 * Rebuilt on every resume for the selected wand, and detached from the overlay in onPause.
	 */
	private	WandView  wand 			 = null;
	/**
	 * Set from DBData.gameCompleted on resume and after each match. When true, the hint menu items
	 * are disabled and missed gestures no longer count toward the hint dialog.
	 */
	private boolean   endGame		 = false;
	/**
	 * DUMBLE_DIALOG_TUT and DUMBLE_DIALOG share a layout and the tut3Ok button id, so this flag
	 * tells the shared click handler which of the two to dismiss.
	 */
	private boolean	  snapeTut		 = false;
	
	/**
	 * Counts consecutive unrecognised gestures. At 10 the hint dialog opens; a match or the hint
	 * menu item resets it to 0.
	 */
	private int countdown = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_zone);
			
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
		
        trace = new MagicTracing();
        // The same object gets both the whole-gesture result and the per-touch stroke events that
        // move the wand.
        gestures.addOnGesturePerformedListener(trace);
        gestures.addOnGestureListener(trace);
        // Lets the hint and vibration toggles take effect while this activity stays alive, without
        // re-reading them on resume.
        getSharedPreferences("prefs", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(trace);
		
		((TextView)findViewById(R.id.timer)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.punteggio)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.hints)).setVisibility(View.GONE);
		
		SharedPreferences pref = getSharedPreferences("prefs", MODE_PRIVATE);
		
		autoHint  = pref.getBoolean("hintCheck", true);
        vibration = pref.getBoolean("vibroCheck", true);
        
        // Sets the shared DBData mode to 0 before onResume opens the database.
        DBData.mode = 0;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Paired with closeDB in onPause; gameCompleted below and the prediction lookups during
		// play need it open.
		DBData.openDB(getApplicationContext());
		
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		
		tutorial = prefs.getBoolean("tutorial", true);
	    stage    = prefs.getInt("stage", 1);
	    
	    // The wand choice is kept as a string in the default shared preferences, not in "prefs",
	    // so it is parsed here; a missing value gives wand 0.
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
  					  
  	    int wandSel = Integer.parseInt(sharedPref.getString("wandList", "0"));
  	    
		endGame	= DBData.gameCompleted();
		
		// Stage 3 has no case, so no dialog opens between closing TUT_DIALOG_2 and the first
		// matched spell.
		if(tutorial)
        {        	        	
        	switch(stage)
        	{
        		case 1: showDialog(TUT_DIALOG_1);
        		       	break;
        		
        		case 2: showDialog(TUT_DIALOG_2);
        		        break;
        		        
        		case 4: showDialog(TUT_DIALOG_3);
        		        break;
        		
        		case 5: showDialog(DUMBLE_DIALOG_TUT);
        		        break;
        	}
        }
		
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
		int color = 0;
		
		// Each wand index sets the same colour for certain and uncertain strokes, so the trail
		// does not change colour while recognition is unsure, and builds a WandView with that same
		// index.
		switch(wandSel)
		{
		    case 0: color = Color.parseColor("#4A74F3");
			                	 
			        gestures.setGestureColor(color);
			        gestures.setUncertainGestureColor(color);
			                	 
			        wand = new WandView(this, 0);
			        break;
		    
		    case 1: color = Color.parseColor("#ff00ff");
                				 
                	gestures.setGestureColor(color);
                	gestures.setUncertainGestureColor(color);
                				 
                	wand = new WandView(this, 1);
                				 
                	break;
                				 
		    case 2: color = Color.parseColor("#F00322");
				
                	gestures.setGestureColor(color);
                	gestures.setUncertainGestureColor(color);
                				 
                	wand = new WandView(this, 2);
                				 
                	break;
                				 
		    case 3: color = Color.parseColor("#2ABF13");
				
                	gestures.setGestureColor(color);
                	gestures.setUncertainGestureColor(color);
                				 
                	wand = new WandView(this, 3);
                				 
                	break;
		}
		
		// The colour is written to DBData only when it differs from the stored one, which avoids a
		// write on every resume.
		if(color != DBData.color)
		    DBData.setColor(color);
		
		// Sound 1 plays while the screen is in front; onPause stops it.
		Sounds.start(getApplicationContext(), 1);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// The sound is stopped and the database closed first, mirroring the start order in
		// onResume.
		Sounds.stop();
		DBData.closeDB();
		
		GestureOverlayView gestures = (GestureOverlayView)findViewById(R.id.gestures);
		
		// Detaching both overlays and clearing the stroke leaves the overlay empty, so the
		// WandView built on the next resume can be added without clashing with the old one.
		gestures.removeView(hint);
		gestures.removeView(wand);
		gestures.clear(true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{ 
		super.onPrepareOptionsMenu(menu);
		 
		// Both hint entries are disabled once the game is complete. The records and about entries
		// are hidden because this screen inflates a menu that contains them.
		MenuItem item = menu.findItem(R.id.hint);
		item.setEnabled(!endGame);
		
		item = menu.findItem(R.id.reshowHint);
		item.setEnabled(!endGame);
		
		MenuItem item2 = menu.findItem(R.id.records);
		item2.setVisible(false);
		item2 = menu.findItem(R.id.about);
		item2.setVisible(false);
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.layout.game_menu, menu);
       
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
	    // Unhandled items return false so the system can process them.
	    boolean option = true;
	    
        switch (item.getItemId())
        {	   
	        case R.id.spellbook: startActivity(new Intent(getApplicationContext(), SpellBook.class));
	                             break;
	        
		    case R.id.options:   startActivity(new Intent(getApplicationContext(), Options.class));
		                         break;
		                         
		    // Removes any drawn hint before the random-speech hint dialog opens, and restarts the
		    // miss counter.
		    case R.id.hint: 	 GestureOverlayView g = (GestureOverlayView) findViewById(R.id.gestures);
							 	 g.removeView(hint);
		                         showDialog(DUMBLE_DIALOG);
		                         countdown = 0;
		                         
		                         break;
		                         
		    case R.id.reshowHint:
		    		
		    		GestureOverlayView gesture = (GestureOverlayView) findViewById(R.id.gestures);
		    		
		    		// The hint view is created on first use, then removed and re-added so it is
		    		// attached exactly once; adding a view that already has a parent throws.
		    		if(hint == null)
			       		hint = new HintView(gesture.getContext());
		    		
		    		gesture.removeView(hint);
		    		gesture.addView(hint);
							   
		    		hint.drawHint(false);
							   
		    		break;
		    		                         
		    default: option = false;
		    		 break;
	    }	
        
        return option;
    }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch(id)
		{

			// Setting the flag on every showing means the shared tut3Ok handler dismisses the
			// right dialog even when onResume opens this dialog at stage 5.
			case DUMBLE_DIALOG_TUT: snapeTut = true;
									break;			
			
			// A new line is picked at random on each showing; the dumbleHint array must not be
			// empty, because nextInt(0) throws.
			case DUMBLE_DIALOG: String[] array = getResources().getStringArray(R.array.dumbleHint);
								
								Random rand = new Random();				
								((TextView) dialog.findViewById(R.id.dumbleSpeech)).setText(array[rand.nextInt(array.length)]);
		        
								break;
		}	
	}
	
	@Override
    protected Dialog onCreateDialog(int id) 
    {
		// The framework calls this once per id and caches the result, so listeners set here
		// persist. An id with no case gets a plain empty Dialog.
		Dialog dialog = new Dialog(this);
		
    	switch(id) 
    	{    
    		// The Go and Skip buttons are handled in MagicTracing.onClick, which moves to stage 2
    		// or ends the tutorial.
    		case TUT_DIALOG_1: dialog.setContentView(R.layout.tutorial1_dialog);
							   
                               dialog.setTitle(R.string.tut1Title);
                              
                               ((ImageView) dialog.findViewById(R.id.dumbleGoButton)).setOnClickListener(trace);
                               ((ImageView) dialog.findViewById(R.id.dumbleSkipButton)).setOnClickListener(trace);
                               
                               break;
    	
    		case TUT_DIALOG_2: dialog.setContentView(R.layout.tutorial2_dialog);
							   
                               dialog.setTitle(R.string.tut2Title);

                               ((ImageView) dialog.findViewById(R.id.tutorialGo)).setOnClickListener(trace);
                               
                               break;
                               
    		// Shown after the first match during the tutorial. Its OK button ends the tutorial and
    		// sets stage 5, then opens the hint tutorial dialog.
    		case TUT_DIALOG_3: dialog.setContentView(R.layout.tutorial3_dialog);
							   
    							dialog.setTitle(R.string.tut3Title);

    							((TextView) dialog.findViewById(R.id.dumbleSpeech)).setText(R.string.dumbleSpeech2);
    							((ImageView) dialog.findViewById(R.id.tut3Ok)).setOnClickListener(new View.OnClickListener() 
    							{
									@Override
									public void onClick(View v) 
									{
										// Clearing both the stored flag and the field stops later
										// matches in this session from reopening TUT_DIALOG_3.
										getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("tutorial", false).commit();
										tutorial = false;
										getSharedPreferences("prefs", MODE_PRIVATE).edit().putInt("stage", 5).commit();
										
										dismissDialog(TUT_DIALOG_3);
										snapeTut = true;
										showDialog(DUMBLE_DIALOG_TUT);
									}
								});    							
							   
								break;
								
    		// Same layout and button id as DUMBLE_DIALOG; the click goes to MagicTracing, which
    		// uses snapeTut to tell the two apart.
    		case DUMBLE_DIALOG_TUT: dialog.setContentView(R.layout.tutorial3_dialog);
							   
					 			    dialog.setTitle(R.string.dumbleTitleHint);

					 			    ((TextView) dialog.findViewById(R.id.dumbleSpeech)).setText(R.string.dumbleHintTutorial);
					 			    ((ImageView) dialog.findViewById(R.id.tut3Ok)).setOnClickListener(trace);    							
    							   
					 			    break;
    		

    		// No text is set here; onPrepareDialog fills the speech line before each showing.
    		case DUMBLE_DIALOG: dialog.setContentView(R.layout.tutorial3_dialog);
		   
					 			dialog.setTitle(R.string.dumbleTitleHint);

					 			((ImageView) dialog.findViewById(R.id.tut3Ok)).setOnClickListener(trace);    							
					   
					 			break;			
    		
    		// The three character-unlock dialogs each close themselves from their own button;
    		// MagicTracing decides when they open.
    		case UNLOCK_HERMIONE: dialog.setContentView(R.layout.unlock_hermione);
    							  dialog.setTitle(R.string.unlockHermioneTitle);
    							  
    							  ((ImageView) dialog.findViewById(R.id.hermioneButton)).setOnClickListener(new View.OnClickListener() 
    							  {
									@Override
									public void onClick(View v) 
									{
										dismissDialog(UNLOCK_HERMIONE); 
									}
    							  });

    							  break;
    		
    		case UNLOCK_RON: dialog.setContentView(R.layout.unlock_ron);
							 dialog.setTitle(R.string.unlockRonTitle);

							 ((ImageView) dialog.findViewById(R.id.ronButton)).setOnClickListener(new View.OnClickListener() 
							 {
								@Override
								public void onClick(View v) 
								{
									dismissDialog(UNLOCK_RON);
								}
							 });

							 break;
									 
    		case UNLOCK_VOLDEMORT: dialog.setContentView(R.layout.unlock_voldemort);
							 	   dialog.setTitle(R.string.unlockVoldemortTitle);

							 	   ((ImageView) dialog.findViewById(R.id.voldemortButton)).setOnClickListener(new View.OnClickListener() 
							 	   {
									@Override
									public void onClick(View v) 
									{
										dismissDialog(UNLOCK_VOLDEMORT); 
									}
							 	   });

							 	   break;
							 	   
    		// The button is handled in MagicTracing.onClick, which only dismisses the dialog.
    		case END: dialog.setContentView(R.layout.end_game);
    		
    				  dialog.setTitle(R.string.endTitle);

    				  ((ImageView) dialog.findViewById(R.id.endButton)).setOnClickListener(trace);

    				  break;
    				  
    		// The four mode-unlock dialogs reuse the tutorial3 layout with their own title and
    		// text, and dismiss themselves on OK.
    		case UNLOCK_SPELLRUSH: dialog.setContentView(R.layout.tutorial3_dialog);
				  
    						       dialog.setTitle(getResources().getString(R.string.unlockSpellRushTitle));
 
				  	 		       ((TextView) dialog.findViewById(R.id.dumbleSpeech)).setText(R.string.unlockSpellRush);
 
				 	 		       ((ImageView) dialog.findViewById(R.id.tut3Ok)).setOnClickListener(new View.OnClickListener() 
				 	 		       {
										@Override
										public void onClick(View v) 
										{
											dismissDialog(UNLOCK_SPELLRUSH);
										}
				 	 		       });    							
				  
				 	 		       break;
				 	 		       
    		case UNLOCK_PROCASTER: dialog.setContentView(R.layout.tutorial3_dialog);
			  
				 	 		       dialog.setTitle(getResources().getString(R.string.unlockProCasterTitle));

				 	 		       ((TextView) dialog.findViewById(R.id.dumbleSpeech)).setText(R.string.unlockProCaster);

				 	 		       ((ImageView) dialog.findViewById(R.id.tut3Ok)).setOnClickListener(new View.OnClickListener() 
				 	 		       {
										@Override
										public void onClick(View v) 
										{
											dismissDialog(UNLOCK_PROCASTER);
										}
				 	 		       });    							
			  
				 	 		       break;
				 	 		       
    		case UNLOCK_MASTERWIZARD: dialog.setContentView(R.layout.tutorial3_dialog);
			  
				 	 				  dialog.setTitle(getResources().getString(R.string.unlockMasterWizardTitle));

				 	 				  ((TextView) dialog.findViewById(R.id.dumbleSpeech)).setText(R.string.unlockMasterWizard);

				 	 				  ((ImageView) dialog.findViewById(R.id.tut3Ok)).setOnClickListener(new View.OnClickListener() 
				 	 				  {
										@Override
										public void onClick(View v) 
										{
											dismissDialog(UNLOCK_MASTERWIZARD);
										}
				 	 				  });    							
			  
				 	 				  break;
				 	 				  
    		case UNLOCK_PERFECTCASTER: dialog.setContentView(R.layout.tutorial3_dialog);
			  
				 	 				   dialog.setTitle(getResources().getString(R.string.unlockPerfectCasterTitle));

				 	 				   ((TextView) dialog.findViewById(R.id.dumbleSpeech)).setText(R.string.unlockPerfectCaster);

				 	 				   ((ImageView) dialog.findViewById(R.id.tut3Ok)).setOnClickListener(new View.OnClickListener() 
				 	 				   {
										@Override
										public void onClick(View v) 
										{
											dismissDialog(UNLOCK_PERFECTCASTER);
										}
				 	 				   });
				 	 				   
				 	 				   break;
    	}

    	return dialog;
    }
	
	// SEND FINAL SCORE TO SITE
	
	public boolean postData(long score)
	{
	   // Posts the name, score, house and mode 3 as a form. The outcome is stored in
	   // completeGameSent and also returned; a protocol error is a failed send too.
	   boolean sent = true;
		
	   // A new client is made per call, and its connection manager is shut down in finally whether
	   // or not execute throws.
	   HttpClient httpclient = new DefaultHttpClient();
	   HttpPost httppost = new HttpPost("http://www.scores.example/php/submitScore.php");
	   
	   try 
	   {
	       List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	       // The name comes from the default shared preferences with a fixed fallback; the house
	       // comes from "prefs" with an empty fallback.
	       nameValuePairs.add(new BasicNameValuePair("name", PreferenceManager.getDefaultSharedPreferences(this).getString("nameEditor", "Harry Potter")));
	       nameValuePairs.add(new BasicNameValuePair("score", ""+score));
	       nameValuePairs.add(new BasicNameValuePair("house", getSharedPreferences("prefs", MODE_PRIVATE).getString("house", "")));
	       nameValuePairs.add(new BasicNameValuePair("mode", "3"));
	       httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	       // Execute HTTP Post Request
	       httpclient.execute(httppost);
	   } 
	   catch (ClientProtocolException e) {
		   sent = false;
		   // Any reply at all counts as sent, since the response status is not read; only a thrown
		   // exception marks the send as failed.
		   getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("completeGameSent", false).commit();
	   } catch (IOException e) {
		   sent = false;
		   getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("completeGameSent", false).commit();
	   } finally {
		   httpclient.getConnectionManager().shutdown();
	   }
	   
	   if(sent)
		   getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("completeGameSent", true).commit();
	   
	   return sent;
	}
	
	/**
	 * Implements four listener interfaces and reads and writes the activity's fields directly, so
	 * its state is the activity's state.
	 */
	private class MagicTracing implements GestureOverlayView.OnGesturePerformedListener, GestureOverlayView.OnGestureListener, View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener 
	{
		@Override
		public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) 
		{
			// Only the first prediction is used, taken as the best candidate.
			ArrayList<Prediction> predictions = DBData.getGesturePrediction(gesture);
			
	        if (predictions.size() > 0) 
	        {
	            Prediction prediction = predictions.get(0);
	             	    
	            // A best score of 4.0 or lower is handled like no prediction and counts as a miss;
	            // 4.5 goes on to unlockSpell.
	            if (prediction.score > 4.0) 
	            {
	            	String spell  = prediction.name;
	            	// A false result shows the predicted spell's name as a toast, and the miss
	            	// counter is left unchanged.
	            	boolean match = DBData.unlockSpell(spell);
	            	
	            	if(match)
	            	{	            		
	            		countdown = 0;
	            		
	            		if(vibration)
	            		{
	            			Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	            			vib.vibrate(300);
	            		}
	            		
	            		SharedPreferences pref = getSharedPreferences("prefs", MODE_PRIVATE);
	            		
	            		UnlockSpellDialog undialog;
	            		
	            		// Milestones depend on the total unlocked count. "unlock" tracks counts
	            		// 46, 54 and 62, and "unlockMode" tracks 20, 30, 40 and 80. Each branch
	            		// checks the stored level first, so each dialog shows once. For example,
	            		// reaching 30 with unlockMode 1 stores 2 and shows UNLOCK_PERFECTCASTER.
	            		switch(DBData.getTotUnlocked())
	            		{
		            		case 46: if(pref.getInt("unlock", 0) < 1) 
		            		         {
		            					  pref.edit().putInt("unlock", 1).commit();
		            					  showDialog(UNLOCK_HERMIONE);
		            		         }    
		            		         break;
		            		         
		            		case 54: if(pref.getInt("unlock", 0) < 2) 
		            				 {
		            					 pref.edit().putInt("unlock", 2).commit();
		            					 showDialog(UNLOCK_RON);
		            				 }  
		            		 		 break;
		            		 		 
		            		case 62: if(pref.getInt("unlock", 0) < 3) 
		            		 		 {
		            					 pref.edit().putInt("unlock", 3).commit();
		            					 showDialog(UNLOCK_VOLDEMORT);
		            		 		 }  
		            		 		 break;
		            		
		            		case 20: if(pref.getInt("unlockMode", 0) < 1) 
		            		         {
		            					 pref.edit().putInt("unlockMode", 1).commit();
		            					 showDialog(UNLOCK_SPELLRUSH);
		            		         }  
		            		 		 break;
		            		 		 
		            		case 30: if(pref.getInt("unlockMode", 0) < 2) 
		            		 		 {
		            					 pref.edit().putInt("unlockMode", 2).commit();
		            					 showDialog(UNLOCK_PERFECTCASTER);
		            		 		 }  
		            		 		 break;
		            		 		 
		            		case 40: if(pref.getInt("unlockMode", 0) < 3) 
		            		 		 {
		            					 pref.edit().putInt("unlockMode", 3).commit();
		            					 showDialog(UNLOCK_PROCASTER);
		            		 		 }  
		            		 		 break;
		            		 		 
		            		case 80: if(pref.getInt("unlockMode", 0) < 4) 
		            		 		 {
		            					 pref.edit().putInt("unlockMode", 4).commit();
		            					 showDialog(UNLOCK_MASTERWIZARD);
		            		 		 }  
		            		 		 break;
	            		}

            			// Runs on every match while the tutorial is active, moving to stage 4 so
            			// that a resume would reopen TUT_DIALOG_3.
            			if(tutorial)
            			{
            				getSharedPreferences("prefs", MODE_PRIVATE).edit().putInt("stage", 4).commit();
	    				    showDialog(TUT_DIALOG_3);
            			}
            			
	            		// Checked after every match. A completed game posts a score of 0, on its own
	            		// thread, and opens the END dialog.
	            		if(DBData.gameCompleted())
	            		{
	            			endGame = true;
	            			
	            			new Thread() { public void run() { postData(0); } }.start();
	            			showDialog(END);
	            		}

	            		// Shown for every match, after any milestone, tutorial or end dialog
	            		// requested above.
	            		undialog = new UnlockSpellDialog(GameZone.this, spell);
	            		undialog.show();
	            		
	            		// With auto hints on, a fresh hint is drawn after each match, using the
	            		// same remove-then-add step as the menu.
	            		if (autoHint)
	            		{
	            			if(hint == null)
						       hint = new HintView(overlay.getContext());
			               
				           overlay.removeView(hint);
						   overlay.addView(hint);
						   
				           hint.drawHint(true);
	            		}
	            	}
	            	else
	            	{
	            		Toast.makeText(GameZone.this, spell,
	                            Toast.LENGTH_SHORT).show();
	            	}
	            } 
	            else
	            { 
	            	// Misses count only while auto hints are on and the game is unfinished;
	            	// otherwise the counter resets. For example, ten low-score gestures in a row
	            	// open DUMBLE_DIALOG and set the counter back to 0.
	            	if(autoHint)
	            	{
	            		if(!endGame)
	            		{
	            			countdown++;
	            			
	            			if(countdown == 10)
	            			{
	            				GestureOverlayView g = (GestureOverlayView) findViewById(R.id.gestures);
		            			g.removeView(hint);
	            				showDialog(DUMBLE_DIALOG);
	            				countdown = 0;
	            			}
	            		}
	            		else
	            			countdown = 0;
	            	}
	            	else
	            		countdown = 0;
	            }
	            
	        } 
	        else
	        {
	        	// An empty prediction list follows the same counting rules as a low score.
	        	if(autoHint)
     	    	{
		        	if(!endGame)
		        	{
		        		countdown++;
		    	    	
		        		if(countdown == 10)
		    	    	{
		        			GestureOverlayView g = (GestureOverlayView) findViewById(R.id.gestures);
	            			g.removeView(hint);
			    	    	showDialog(DUMBLE_DIALOG);
			    	    	countdown = 0;
		    	    	}
		        	}
		        	else
	            		countdown = 0;
        		}
	        	else
	        		countdown = 0;
	        }
		}
		
		@Override
		public void onGesture(GestureOverlayView overlay, MotionEvent event) 
		{
			// Called for each touch event during a stroke, so the wand follows the finger.
			wand.updatePosition(event.getX(), event.getY());
		}

		@Override
		public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) 
		{
			// The wand is detached whenever a stroke ends or is cancelled, so onGestureStarted can
			// add it again without it already having a parent.
			overlay.removeView(wand);	
		}

		@Override
		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) 
		{
			overlay.removeView(wand);
		}

		@Override
		public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) 
		{
			// The hint is cleared so it does not cover the new stroke.
			overlay.removeView(hint);
			overlay.addView(wand);
			
			wand.updatePosition(event.getX(), event.getY());
		}

		@Override
		public void onClick(View v) 
		{				
			// Handles the dialog buttons that were registered with this listener in
			// onCreateDialog.
			switch(v.getId())
			{
				case R.id.endButton: dismissDialog(END); 
								     break;
			
			    // Skipping ends the tutorial but leaves "stage" unchanged, then opens the hint
			    // tutorial dialog.
			    case R.id.dumbleSkipButton: getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("tutorial", false).commit(); 
			    						    
			    						    dismissDialog(TUT_DIALOG_1); 
			    						    
			    						    tutorial = false; 
			    						    snapeTut = true;
			    						    
			    						    showDialog(DUMBLE_DIALOG_TUT);
			    						    
			    						    break;
			    						    
			    case R.id.dumbleGoButton: getSharedPreferences("prefs", MODE_PRIVATE).edit().putInt("stage", 2).commit();
				    	                  
				    					  dismissDialog(TUT_DIALOG_1);
				    					  showDialog(TUT_DIALOG_2);
				    	                  
				                          break;
				                          
	            // Moves to stage 3 and opens no further dialog; the next tutorial step waits for a
	            // matched spell.
	            case R.id.tutorialGo: 	getSharedPreferences("prefs", MODE_PRIVATE).edit().putInt("stage", 3).commit(); 
	            
	            						dismissDialog(TUT_DIALOG_2); 
	              						break;
	              						
	            // Dismisses whichever of the two hint dialogs is open, then draws the hint on the
	            // overlay.
	            case R.id.tut3Ok: if(snapeTut)
	            				  {
	            					  dismissDialog(DUMBLE_DIALOG_TUT);
	            					  snapeTut = false;
	            				  }
	            				  else
	            					  dismissDialog(DUMBLE_DIALOG);
	            				  
	            				  GestureOverlayView gesture = (GestureOverlayView) findViewById(R.id.gestures);
	            					
	            				  if(hint == null)
	            					  hint = new HintView(gesture.getContext());
	            					   
	            				  gesture.removeView(hint);
	            				  gesture.addView(hint);
	            					   
	            				  hint.drawHint(true);
	            				  
	            				  break;
			}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
		{
			// Only the two toggles are tracked; other keys are ignored. Their fallback of true
			// matches onCreate.
			if(key.equals("hintCheck"))
            	autoHint = sharedPreferences.getBoolean(key, true);
            else if(key.equals("vibroCheck"))
            	vibration = sharedPreferences.getBoolean(key, true);			
		}
	}
}
