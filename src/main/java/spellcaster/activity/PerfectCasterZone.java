/*
 * Runs a game mode in which the player must draw the spell shown as a hint. Each recognised match
 * adds one to a running count, and a wrong or weak match ends the run. onCreate wires one
 * MagicTracing listener to the gesture overlay and the "prefs" store, then opens either the start
 * or the continue dialog depending on the saved count. onResume and onPause pair the opening and
 * closing of the shared DBData store, the sound and the overlay's child views. onStop saves the
 * count and DBData.spell so a later launch can resume the run. At game over the score is stored
 * locally and may be posted on a worker thread, whose result picks the next dialog.
 */
package spellcaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGestureListener;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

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
import spellcaster.utilities.WandView;

public class PerfectCasterZone extends Activity {

	/**
	 * Index read from the default preference "wandList"; onResume uses it to pick the stroke
	 * colour and WandView variant, and values outside 0 to 3 leave both unset.
	 */
	private int wandSel;
	/**
	 * Spells matched in the current run; it is written to "perfect" in onStop, reloaded by the
	 * CONTINUE dialog and posted as the score.
	 */
	private int count;
	
	// Whether the last game over set a new record
	private boolean newRecord;
	
	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog once, and onPrepareDialog
	 * refreshes GAME_OVER and GOOD_SEND before every showing.
	 */
	private final int BEGIN = 0;
	private final int GAME_OVER = 4;
	private final int CONTINUE = 5;
	private final int GOOD_SEND = 6;
	private final int BAD_SEND = 7;

	/**
	 * Created lazily by the dialogs or a successful gesture; while non-null it is detached in
	 * onPause and reattached in onResume.
	 */
	private HintView hint = null;
	/**
	 * Replaced on every onResume and attached to the overlay only while a stroke is in progress.
	 */
	private WandView wand = null;
	
	private MagicTracing trace;
	private boolean vibration;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_zone);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/harry_font.ttf");

		((TextView)findViewById(R.id.timer)).setTypeface(tf);
		((TextView)findViewById(R.id.punteggio)).setTypeface(tf);
		((TextView)findViewById(R.id.hints)).setTypeface(tf);
		
		DBData.mode=1;
		
		// Setto l'evento di disegno
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
	
		// One instance handles stroke movement, finished gestures and preference changes, so its
		// cicle counter and the vibration flag are shared across all three.
		trace = new MagicTracing();
		gestures.addOnGesturePerformedListener(trace);
		gestures.addOnGestureListener(trace);
		// Registering on "prefs" lets a change to "vibroCheck" take effect while the screen is
		// running, without waiting for the next onResume.
		getSharedPreferences("prefs", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(trace);

		
		//Set visibility
		((TextView)findViewById(R.id.timer)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.hints)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.punteggio)).setVisibility(View.VISIBLE);
				
		
		//Controllo se è il primo avvio
		SharedPreferences prefs=getSharedPreferences("prefs", MODE_PRIVATE);
		// A saved count of 0 opens the start dialog; any other value offers to continue, e.g.
		// "perfect"=3 shows CONTINUE.
		count=prefs.getInt("perfect",0);
		if(count==0)
			showDialog(BEGIN);
		else
			showDialog(CONTINUE);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Opened here and closed in onPause, so gesture recognition and score insertion happen
		// while the store is open.
		DBData.openDB(this);
		
		// The list preference is stored as a string, so a non-numeric value makes parseInt throw
		// NumberFormatException.
		wandSel=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("wandList", "0"));
		int color=0;
		
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
		
		// Each case sets both gesture colours, so uncertain strokes are drawn in the same colour
		// as recognised ones.
		switch(wandSel) {
			case 0:
				color=Color.parseColor("#4A74F3");
				gestures.setGestureColor(color);
				gestures.setUncertainGestureColor(color);
				wand = new WandView(this, 0);
				break;
			case 1:
				color=Color.parseColor("#ff00ff");
				gestures.setGestureColor(color);
				gestures.setUncertainGestureColor(color);
				wand = new WandView(this, 1);
				break;
			case 2:
				color=Color.parseColor("#F00322");
				gestures.setGestureColor(color);
				gestures.setUncertainGestureColor(color);
				wand = new WandView(this, 2);
				break;
			case 3:
				color=Color.parseColor("#2ABF13");
				gestures.setGestureColor(color);
				gestures.setUncertainGestureColor(color);
				wand = new WandView(this, 3);
				break;
		}
		
		// When wandSel is outside 0 to 3, color stays 0, and that value is passed to setColor if
		// it differs from the stored one.
		if(color!=DBData.color)
			DBData.setColor(color);
		
		//Start background sound
		Sounds.start(getApplicationContext(), 1);
		
		// Re-read on each resume because the options screen can change it while this one is
		// paused.
		vibration=getSharedPreferences("prefs",MODE_PRIVATE).getBoolean("vibroCheck", true);

		// onPause detached the hint, so it is reattached here and redrawn with false, the same
		// argument used when restoring a saved spell; new runs pass true.
		if(hint!=null) {
			((GestureOverlayView) findViewById(R.id.gestures)).addView(hint);
			hint.drawHint(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		//Stop background sound
		Sounds.stop();
		DBData.closeDB();
		
		GestureOverlayView gestures= (GestureOverlayView) findViewById(R.id.gestures);
		// Detaching hint and wand lets later code add them again without their already having a
		// parent, which would throw IllegalStateException; clear(true) drops any half-drawn
		// stroke.
		gestures.removeView(hint);
		gestures.removeView(wand);
		gestures.clear(true);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	public void onStop() {
		super.onStop();
		//Set preferences
		getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("perfect", count).commit();
		getSharedPreferences("prefs",MODE_PRIVATE).edit().putString("gestureName",DBData.spell).commit();		
		
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The menu layout is shared with other modes, so items this mode does not handle are
		// hidden each time the menu is shown.
		super.onPrepareOptionsMenu(menu);

		MenuItem item=menu.findItem(R.id.records);
		item.setVisible(false);
		item=menu.findItem(R.id.about);
		item.setVisible(false);
		item=menu.findItem(R.id.reshowHint);
		item.setVisible(false);
		item=menu.findItem(R.id.hint);
		item.setVisible(false);

		return true;
	}

	// Function creating the menu
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.layout.game_menu,menu);
		return true;
	}

	// Managing the buttons
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean t=false;

		switch(item.getItemId()) {
			// Book of spells
			case R.id.spellbook:
				startActivity(new Intent(getApplicationContext(),SpellBook.class));
				t=true;
				break;
			case R.id.options:
				startActivity(new Intent(getApplicationContext(),Options.class));
				t=true;
				break;
		}
		// Returns false for ids not handled here, leaving them to default processing.
		return t;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id,Dialog dialog) {

		switch(id) {

			case GAME_OVER:
				
				// The save-record button appears only when the last game over set a record; the
				// flag stored here is cleared again when GOOD_SEND is shown.
				if(!newRecord)
					((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.GONE);
				else {
					((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
					getSharedPreferences("prefs",MODE_PRIVATE).edit().putBoolean("sentScorePerfectCaster", true).commit();
				}
				
				Resources res=getResources();
				// With count=7 and a new record, the message is the game-over text, then " 7",
				// then the new-record text.
				String mess=res.getString(R.string.gameOverPerfectCaster)+" "+count+(newRecord?(" "+res.getString(R.string.newRecord)):"");
				((AlertDialog)dialog).setMessage(mess);
				break;
				
			case GOOD_SEND:
				getSharedPreferences("prefs",MODE_PRIVATE).edit().putBoolean("sentScorePerfectCaster", false).commit();
				break;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		
		// An unknown id falls through and returns this empty plain Dialog.
		Dialog dialog=new Dialog(this);
		AlertDialog.Builder builder=new AlertDialog.Builder(PerfectCasterZone.this);
		
		switch(id){
		
			case BEGIN:
				builder.setMessage(R.string.perfectCasterText)
					       .setCancelable(false)
					       .setTitle(R.string.perfectCaster)
					       .setPositiveButton(R.string.affirmative, new DialogInterface.OnClickListener() {
					           // Starts a fresh run: resets the shown score and the discovered
					           // list, attaches the hint and draws a new target with true.
					           public void onClick(DialogInterface dialog, int id) {
					        		
					        		//Set the text
									((TextView)findViewById(R.id.punteggio)).setText(getResources().getString(R.string.spells)+" 0");
									
									//Instantiate Vector
									DBData.discover = new Vector<String>();     
					        		    
									GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
								    
								    if(hint==null)
								        hint=new HintView(gestures.getContext());
								        
								    // The failing gesture already detached the hint in
								    // onGesturePerformed, so adding it here does not give it a
								    // second parent.
								    gestures.addView(hint);
								    hint.drawHint(true);
								    
					        		count=0;
					           }
					       })
					       .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   finish();
					           }
					       });
				dialog=builder.create();
				
				break;
			case GAME_OVER:
				// The single-space placeholder gives the built dialog a message area, which
				// onPrepareDialog fills with the real text.
				builder.setCancelable(false)
				       .setTitle(R.string.gameOverPerfectCasterTitle)
				       .setMessage(" ")
				       .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {  			       
				           public void onClick(DialogInterface dialog, int id) {
				        	   showDialog(BEGIN);
				           }			           
				       });				
				builder.setNeutralButton(R.string.saveRecord, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The post runs on its own thread; the outcome dialog opens on the screen's
						// thread, unless the screen was closed meanwhile.
						new Thread() { public void run() {
						// postData blocks on the network, so it runs off the UI thread; count is
						// read when the thread starts.
						final boolean sent = postData(count);
						runOnUiThread(new Runnable() { public void run() {
						// Skips showing a dialog on a screen that is already finishing.
						if(isFinishing())
							return;
						if(sent)
							showDialog(GOOD_SEND);
						else
							showDialog(BAD_SEND);
						}});
						}}.start();
					}
				});	
				builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resetting before finish makes onStop save a count of 0 and the "null"
						// spell.
						count=0;
			        	DBData.spell="null";
						finish();
					}
				});
				
				dialog=builder.create();
		
				break;
				
			case CONTINUE:
				builder.setMessage(R.string.gameContinueText)
				       .setCancelable(false)
				       .setTitle(R.string.gameContinue)
				       
				       .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        		
				        		//Set the text
				        		DBData.discover = new Vector<String>();        		    
			        			
								// Reloads the value written by onStop, then shows it as the
								// current score.
								count = getSharedPreferences("prefs",MODE_PRIVATE).getInt("perfect", 0);
				        		((TextView)findViewById(R.id.punteggio)).setText(getResources().getString(R.string.spells)+" "+count);
				        		String name=getSharedPreferences("prefs", MODE_PRIVATE).getString("gestureName", "null");
				        		// "null" is the marker written on exit. A real name becomes the
				        		// target spell again and its hint is redrawn; otherwise a new hint
				        		// is drawn as in BEGIN.
				        		if(!name.equals("null")) {
				        			DBData.spell=name;
						        	//Set hint
				        			hint=new HintView(PerfectCasterZone.this, name);
						        	((GestureOverlayView) findViewById(R.id.gestures)).addView(hint);
						        	hint.drawHint(false);
				        		} else {
				        			GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
								    
								    if(hint==null)
								        hint=new HintView(gestures.getContext());
								        
								    gestures.addView(hint);
								    hint.drawHint(true);
				        		}
								
				           }
				       })
				       .setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
				           // Retry discards the saved run and behaves like the start dialog's
				           // confirm button.
				           public void onClick(DialogInterface dialog, int id) {
				        	   	DBData.discover = new Vector<String>();		        		
				        		count = 0;
				        		((TextView)findViewById(R.id.punteggio)).setText(getResources().getString(R.string.spells)+" "+count);
				        		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
							    
							    if(hint==null)
							        hint=new HintView(gestures.getContext());
							        
							    gestures.addView(hint);
							    hint.drawHint(true);
				           }
				       });
				dialog=builder.create();
				
				break;
			// onPrepareDialog clears "sentScorePerfectCaster" each time this dialog is shown.
			case GOOD_SEND:
				
				builder.setMessage(R.string.goodSendText)
					       .setCancelable(false)
					       .setTitle(R.string.goodSend)
					       .setPositiveButton(R.string.playAgain, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        		showDialog(BEGIN);
					           }
					       })
					       .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        		count=0;
					        		DBData.spell="null";
					           		finish();
					           }
					       });
				dialog=builder.create();
				
				break;
			case BAD_SEND:
				
				builder.setMessage(R.string.badSendText)
					       .setCancelable(false)
					       .setTitle(R.string.badSend)
					       .setPositiveButton(R.string.playAgain, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        		showDialog(BEGIN);
					           }
					       })
					       .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        		count=0;
					        		DBData.spell="null";
					           		finish();
					           }
					       });
				dialog=builder.create();
				
				break;
		}
		
		return dialog;
	}
	
	/**
	 * Posts name, score, house and mode 4 as a form and returns true when execute completes
	 * without throwing; the response is not read.
	 */
	public boolean postData(long score) {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost("http://www.scores.example/php/submitScore.php");

	    try {
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("name", PreferenceManager.getDefaultSharedPreferences(this).getString("nameEditor", "Harry Potter")));
	        nameValuePairs.add(new BasicNameValuePair("score", ""+score));
	        nameValuePairs.add(new BasicNameValuePair("house", getSharedPreferences("prefs",MODE_PRIVATE).getString("house", "")));
	        nameValuePairs.add(new BasicNameValuePair("mode",""+4));

	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	        // Execute HTTP Post Request
	        httpclient.execute(httppost);
	        
	    } catch (ClientProtocolException e) {
	    	// A protocol error is a failed send too
	    	return false;
	    } catch (IOException e) {
	    	return false;
	    } finally {
	    	// Runs on both the success path and the failure returns, releasing the client's
	    	// connections.
	    	httpclient.getConnectionManager().shutdown();
	    }
		
		return true;
	}
	
	private class MagicTracing implements 
	OnGesturePerformedListener,
	OnGestureListener,
	OnSharedPreferenceChangeListener {
		
		/**
		 * Counts move events in the current stroke: the hint stays for the first five, is removed
		 * on each later one, and the counter resets when the stroke ends.
		 */
		int cicle=0;

		@Override
		public void onGesturePerformed(GestureOverlayView overlay,
				Gesture gesture) {
			// The hint is detached before recognition so the overlay is clear whether the run
			// continues or ends.
			overlay.removeView(hint);
			ArrayList<Prediction> predictions = DBData.getGesturePrediction(gesture);

        	// With no predictions nothing changes: no point, no game over, and the hint stays
        	// detached until the next success or resume.
        	if (predictions.size() > 0) {
            	Prediction prediction = predictions.get(0);
            	// Only the top prediction counts, and it must score above 4.0 and match the
            	// target; e.g. a top match scoring 6.2 for a different spell ends the run.
            	if(prediction.score>4.0 && prediction.name.equals(DBData.spell)) {
					if(vibration) {
						Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			        	v.vibrate(300);
					}
            		count++;
            		((TextView)findViewById(R.id.punteggio)).setText(getResources().getString(R.string.spells)+" "+count);
            		Toast.makeText(PerfectCasterZone.this, prediction.name, Toast.LENGTH_SHORT).show();
            		if(hint==null)
            			hint=new HintView(overlay.getContext());
            		// Removing before adding avoids giving the view a second parent if it was
            		// still attached.
            		overlay.removeView(hint);
            		overlay.addView(hint);
            		hint.drawHint(true);
            	} else {
            		// Stores the score under 3 and keeps whether it was a record, which
            		// onPrepareDialog reads to show the save button.
            		newRecord=DBData.insertScore(3,count);
            		showDialog(GAME_OVER);
            	}
        	}
		}

		@Override
		public void onGesture(GestureOverlayView overlay, MotionEvent event) {
			if(cicle>=5)
				overlay.removeView(hint);
			else
				cicle++;
			// Relies on onResume having created wand before any stroke arrives.
			wand.updatePosition(event.getX(),event.getY());
		}

		@Override
		public void onGestureCancelled(GestureOverlayView overlay,
				MotionEvent event) {
			// The wand added in onGestureStarted is detached both here and in onGestureEnded, so
			// it shows only while drawing.
			overlay.removeView(wand);
		}

		@Override
		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
			cicle=0;
			overlay.removeView(wand);
		}

		@Override
		public void onGestureStarted(GestureOverlayView overlay,
				MotionEvent event) {
			overlay.addView(wand);
			wand.updatePosition(event.getX(), event.getY());
		}

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			// Other keys are ignored; a missing value defaults to vibration on, matching onResume.
			if(key.equals("vibroCheck"))
				vibration=sharedPreferences.getBoolean(key, true);
		}
	}
}
