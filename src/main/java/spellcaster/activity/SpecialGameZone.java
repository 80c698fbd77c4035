/*
 * Runs the timed spell-casting challenges: the player draws spells on a gesture overlay, each
 * distinct recognized spell is counted, and a self-reposting ClockTick on timeHandle updates the
 * timer. The mode, read from the launching intent, sets the rules: mode 0 lasts one minute and
 * scores the spell count, while modes 1 and 2 end after 40 or 80 distinct spells and score elapsed
 * milliseconds, which onDestroy saves so the round can be resumed. A round begins only when a
 * start or continue dialog button sets time and timeAdd and runs the first tick. The fields time,
 * timeAdd, score, newRecord and endGame link the dialogs, the clock and the inner MagicTracing
 * listener; at game over the score goes to DBData, and a new record can be posted to a remote
 * server from a background thread.
 */
package spellcaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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

public class SpecialGameZone extends Activity {
	
	/**
	 * Dialog ids passed to showDialog. onCreateDialog builds each one once, and onPrepareDialog
	 * refreshes GAME_OVER and GOOD_SEND on every showing. SPELL_RUSH, PRO_SPELLCASTER and
	 * MASTER_WIZARD start a new round for modes 0, 1 and 2, and CONTINUE resumes a saved one.
	 */
	private final int SNAPE_DIALOG = 0;
	private final int SPELL_RUSH = 1;
	private final int PRO_SPELLCASTER = 2;
	private final int MASTER_WIZARD = 3;
	private final int GAME_OVER = 4;
	private final int CONTINUE = 5;
	private final int GOOD_SEND = 6;
	private final int BAD_SEND = 7;
	
	/**
	 * The running tick. Each round start replaces it, and removeCallbacks(clock) stops only the
	 * instance stored here at that moment.
	 */
	private ClockTick clock;
	private Handler timeHandle;
	private long time;	//tempo di inizio della partita
	private long timeAdd; //per sommare delle aggiunte od eventuali ritardi nel game
	/**
	 * Result of the last finished round: the number of distinct spells in mode 0, or elapsed
	 * milliseconds including timeAdd in modes 1 and 2. Both the GAME_OVER message and postData
	 * read it.
	 */
	private long score;
	/**
	 * Set from DBData.insertScore when a round ends. onPrepareDialog uses it to show or hide the
	 * save button and to add the record line.
	 */
	private boolean newRecord;
	
	private WandView wand = null;
	private HintView hint = null;
	/**
	 * Hints left in mode 0. It starts at 6, each new spell rush round resets it to 6, and each
	 * hint used lowers it by one. Other modes never change it and charge 10 seconds per hint
	 * instead.
	 */
	private int countHint = 6;
	private int wandSel; //wand selezionata
	/**
	 * Set only when the spell rush clock runs out, so strokes drawn behind the game-over dialog
	 * are not counted. The next spell rush start clears it.
	 */
	private boolean endGame = false;
	//modalità di gioco: 0 spell rush, 1 pro spellcaster, 2 master wizard
	private int mode;
	//abilita o no la vibrazone
	private boolean vibration;
	
	/**
	 * One object handles stroke drawing, recognition, the hint dialog's button and preference
	 * changes.
	 */
	private MagicTracing trace;
	
	/**
	 * Removes the pending tick first, so no posted run touches the views after destruction. For
	 * modes 1 and 2 the round state is saved, and the elapsed time with penalties is stored under
	 * proCaster or masterWizard; the CONTINUE dialog later loads it into timeAdd. Example: 45 s
	 * played plus one 10 s hint stores 55000. Mode 0 stores nothing here.
	 */
	@Override
	public void onDestroy(){
		
		timeHandle.removeCallbacks(clock);
		
		switch(mode){
		case 1:
			DBData.saveState(mode);
			getSharedPreferences("prefs", MODE_PRIVATE).edit().putLong("proCaster", SystemClock.uptimeMillis()-time+timeAdd).commit();
		break;
		case 2:
			DBData.saveState(mode);
			getSharedPreferences("prefs", MODE_PRIVATE).edit().putLong("masterWizard", SystemClock.uptimeMillis()-time+timeAdd).commit();
		break;
		}
		
		DBData.closeDB();
		
		super.onDestroy();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the screen, hooks trace into the overlay and into the "prefs" file, opens the
		// database, and reads mode from the intent (0 when absent). It then shows that mode's
		// start dialog. In modes 1 and 2, DBData.continueGame decides whether CONTINUE is offered
		// instead. No clock runs until a dialog button starts one.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_zone);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/harry_font.ttf"); 
		
		((TextView) findViewById(R.id.timer)).setTypeface(tf);
		((TextView) findViewById(R.id.punteggio)).setTypeface(tf);
		((TextView) findViewById(R.id.hints)).setTypeface(tf);
		
		
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
		trace = new MagicTracing();
		
		// Registered for both kinds of event: the first matches finished strokes, and the second
		// moves the wand image while a stroke is drawn.
		gestures.addOnGesturePerformedListener(trace);
    	gestures.addOnGestureListener(trace);
    	// Lets a vibroCheck change made in the options screen take effect here without reopening
    	// this screen.
    	getSharedPreferences("prefs", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(trace);
        
        timeHandle = new Handler();
        //visualizzo i due TextView
        ((TextView) findViewById(R.id.timer)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.punteggio)).setVisibility(View.VISIBLE);
        
        DBData.openDB(getApplicationContext());
        DBData.mode = 1;
        
        mode = getIntent().getIntExtra("mode", 0);
		
		//glivarie modalità del gioco
		switch(mode){
    	// Only spell rush shows the hint counter, since only that mode limits hints.
    	case 0:
    		showDialog(SPELL_RUSH);
    		
    		((TextView) findViewById(R.id.hints)).setVisibility(View.VISIBLE);
    		((TextView) findViewById(R.id.hints)).setText(getResources().getString(R.string.hints)+" "+countHint);
    		break;
    	case 1:
    		if(DBData.continueGame(mode))
    			showDialog(CONTINUE);
    		else
    			showDialog(PRO_SPELLCASTER);
    		((TextView) findViewById(R.id.hints)).setVisibility(View.GONE);
    		break;
    	case 2:
    		if(DBData.continueGame(mode))
    			showDialog(CONTINUE);
    		else
    			showDialog(MASTER_WIZARD);
    		((TextView) findViewById(R.id.hints)).setVisibility(View.GONE);
    		break;
    	}
	}
	
	@Override
	protected void onResume(){
		// Builds a new wand view on every resume from the wandList preference, a string holding 0
		// to 3. Strokes are painted in the matching color, and the uncertain color is set the same
		// so the stroke looks alike before and after the overlay accepts it. A value outside 0 to
		// 3 leaves color at 0 and wand as it was.
		super.onResume();
		//prendo la wand selezionata
		DBData.openDB(getApplicationContext());
		wandSel = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("wandList", "0"));
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
		
		int color = 0;
		switch(wandSel){
		case 0:
			color = Color.parseColor("#4A74F3");
			gestures.setGestureColor(color);
			gestures.setUncertainGestureColor(color);
			wand = new WandView(this,0);
		break;
		case 1:
			color = Color.parseColor("#ff00ff");
			gestures.setGestureColor(color);
			gestures.setUncertainGestureColor(color);
			wand = new WandView(this,1);
		break;
		case 2:
			color = Color.parseColor("#F00322");
			gestures.setGestureColor(color);
			gestures.setUncertainGestureColor(color);
			wand = new WandView(this,2);
		break;
		case 3:
			color = Color.parseColor("#2ABF13");
			gestures.setGestureColor(color);
			gestures.setUncertainGestureColor(color);
			wand = new WandView(this,3);
		break;
		}
		
		//se il colore non coincide con quello nel database allora lo aggiorno
		if(color != DBData.color)
			DBData.setColor(color);
		
		
        //faccio partire la musica
        Sounds.start(getApplicationContext(), 1);
        
        // Read again on each resume. The preference listener in trace keeps the value current
        // while the screen stays open.
        vibration = getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("vibroCheck", true);
	}
	
	@Override
    protected void onPause(){
		// Stops the music and takes the hint and wand views off the overlay, together with any
		// stroke still on it. onResume then creates a fresh wand, and the hint is added again only
		// on request.
		super.onPause();
    	Sounds.stop();
        
    	GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
    	gestures.removeView(hint);
    	gestures.removeView(wand);
    	gestures.clear(true);

    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu){
    	// Runs before each showing of the menu. The records and about entries from game_menu are
    	// hidden every time.
    	super.onPrepareOptionsMenu(menu);
    	//nascondo la voce del menu records
    	MenuItem item = menu.findItem(R.id.records);
    	item.setVisible(false);
    	//anche il tasto about non è visibile
    	menu.findItem(R.id.about).setVisible(false);
    	// The hint item is off once the hints are used up, and on again when a round refills them.
    	menu.findItem(R.id.hint).setEnabled(countHint > 0);
    	
    	return true;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		//creo il menu
		MenuInflater i = getMenuInflater();
		i.inflate(R.layout.game_menu, menu);
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		// Returns true only for the four handled ids. Any other id returns false.
		boolean res = false;
		switch(item.getItemId()){
			case R.id.spellbook:
				startActivity(new Intent(getApplicationContext(), SpellBook.class));
				res = true;
			break;
			case R.id.options:
				startActivity(new Intent(getApplicationContext(), Options.class));
				res = true;
			break;
			case R.id.hint:
				((GestureOverlayView) findViewById(R.id.gestures)).removeView(hint);
				// Opens the hint dialog. The hint strokes are drawn only after its button is
				// pressed, in trace's onClick.
				showDialog(SNAPE_DIALOG);
				//se non mi trovo in modalità spell rush allora vengono aggiunti 10 secondi al tempo
				if(mode != 0){
					// The penalty goes into timeAdd, so both the displayed clock and the final
					// score grow by 10 s. Example: a round finished at 2:00 after two hints scores
					// 2:20.
					timeAdd += 10000;
					
				}else{ //altrimenti si decrementano gli hint rimanenti
					// The menu item is disabled at zero, so the count stops at zero.
					countHint--;
					((TextView) findViewById(R.id.hints)).setText(getResources().getString(R.string.hints)+" "+countHint);
				}
					
				res = true;	
			break;
			case R.id.reshowHint:
				// Shows the last hint again with drawHint(false) and costs no hint or penalty. The
				// view is removed before it is added, so it is never attached twice.
				GestureOverlayView gesture = (GestureOverlayView) findViewById(R.id.gestures);
				
				//se hint non è ancora stato creato lo creo
				if(hint == null)
					hint = new HintView(gesture.getContext());
				
				gesture.removeView(hint);
				gesture.addView(hint);
				
				hint.drawHint(false);
				
				res = true;
			break;
		}
			
		return res;
	}
	
	/**
	 * Runs before every showing, unlike onCreateDialog, so per-round text and button visibility
	 * are set here. For GAME_OVER it builds the title and message from mode, score and newRecord,
	 * then calls DBData.restartGame(mode).
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog d){
		
		switch(id){
		case GAME_OVER:
			//se non c'è un nuovo record allora non visualizzo il tasto di salvataggio
			if(!newRecord)
				((AlertDialog) d).getButton(Dialog.BUTTON_NEUTRAL).setVisibility(View.GONE);
			
			else{
				((AlertDialog) d).getButton(Dialog.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
				//in base al gioco allora assegno la modalità del salvataggio
				switch(mode){
					case 0:
						// A new record sets this mode's sentScore flag to true. GOOD_SEND sets it
						// back to false, so the flag stays true while a record has not reached the
						// server.
						getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("sentScoreSpellRush", true).commit();
						break;
					case 1:
						getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("sentScoreProCaster", true).commit();
						break;
					case 2:
						getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("sentScoreMasterWizard", true).commit();
						break;
				}
					
				
			}
			
			String mess = "";
			Resources res = getResources();
			//in base alla modalità posso cambiare il titolo
			switch(mode){
			case 0:
				((AlertDialog) d).setTitle(R.string.gameOverSpellRushTitle);
				// Example: mode 0 with 23 spells gives the first text, then " 23 ", then the
				// second text. Modes 1 and 2 pass score through formatTime, so 95000 ms shows as
				// 00:01:35.
				mess = res.getString(R.string.gameOverSpellRush1)+" "+score+" "+
				res.getString(R.string.gameOverSpellRush2);
				mess += (newRecord ? "\n"+res.getString(R.string.newRecord) : "");
				break;
			case 1:
				((AlertDialog) d).setTitle(R.string.gameOverProCasterTitle);
				mess = res.getString(R.string.gameOverProCaster)+" "+formatTime(score);
				mess += (newRecord ? "\n"+res.getString(R.string.newRecord) : "");
				break;
			case 2:
				((AlertDialog) d).setTitle(R.string.gameOverMasterWizardTitle);
				mess = res.getString(R.string.gameOverMasterWizard)+" "+formatTime(score);
				mess += (newRecord ? "\n"+res.getString(R.string.newRecord) : "");
				break;
			}
			
			((AlertDialog) d).setMessage(mess);
			
			DBData.restartGame(mode);
			break;
			
		case GOOD_SEND:
			//in base al gioco allora assegno la modalità del salvataggio
			switch(mode){
				case 0:
					getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("sentScoreSpellRush", false).commit();
					break;
				case 1:
					getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("sentScoreProCaster", false).commit();
					break;
				case 2:
					getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("sentScoreMasterWizard", false).commit();
					break;
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int idDialog){
		
		// Called once per id, and the dialog it returns is kept and reused. Only SNAPE_DIALOG uses
		// the plain dialog built here; every other id replaces it with the builder's result, and
		// an unknown id gets the empty plain dialog.
		Dialog dialog = new Dialog(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Resources res = getResources();
		
		switch (idDialog){
			case SNAPE_DIALOG:
				dialog.setContentView(R.layout.snape_dialog);
				//impostazione del titbolo della finestra
				String title = res.getString(R.string.snapeTitle)+" "+getSharedPreferences("prefs", MODE_PRIVATE).getString("house", "");
				dialog.setTitle(title);
				
				//impostazione del messaggio di snape
				String[] snape = getResources().getStringArray(R.array.snapeSpeech);
				((TextView) dialog.findViewById(R.id.snapeSpeech)).setText(snape[new Random().nextInt(snape.length)]);
				//bisogna settare il listener al bottone snapeButton
				((ImageView) dialog.findViewById(R.id.snapeButton)).setOnClickListener(trace);
				break;
				
				case SPELL_RUSH:
	    		builder.setMessage(R.string.spellRushText)
	    		.setCancelable(false)
	    		.setTitle(R.string.spellRush)
	    		.setPositiveButton(R.string.affirmative, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				// Starting a round empties the discovered list, sets time to now and
	    				// timeAdd to zero, and calls run directly so the first tick draws at once
	    				// and schedules the rest. The 10 ms interval keeps the hundredths shown by
	    				// formatTime moving.
	    				DBData.discover = new Vector<String>();
	    				endGame = false;
	    				//viene impostato il tempo di inizio
	    				time = SystemClock.uptimeMillis();
	    				timeAdd = 0;
	    				clock = new ClockTick(10);
	    				clock.run();
	    				
	    				countHint = 6;
	    				((TextView) findViewById(R.id.hints)).setText(getResources().getString(R.string.hints)+" "+countHint);
	    				((TextView) findViewById(R.id.punteggio)).setText(getResources().getString(R.string.spells)+" 0");
	    			}
	    			})
	    		.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
	    		           public void onClick(DialogInterface dialog, int id) {
	    		        	   finish();
	    		           }
	    		       });
	    		 dialog = builder.create();
	    		break;
	    		
	    	case PRO_SPELLCASTER:
	    		builder.setMessage(R.string.proSpellcasterText)
	    		.setCancelable(false)
	    		.setTitle(R.string.proSpellcaster)
	    		.setPositiveButton(R.string.affirmative, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				DBData.discover = new Vector<String>();
	    				//viene impostato il tempo di inizio
	    				time = SystemClock.uptimeMillis();
	    				timeAdd = 0;
	    				// Modes 1 and 2 show whole seconds, so a one-second tick is enough.
	    				clock = new ClockTick(1000);
	    				clock.run();
	    				
	    				
	    				((TextView) findViewById(R.id.punteggio)).setText(getResources().getString(R.string.spells)+" 0");
	    			}
	    			})
	    		.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
	    		           public void onClick(DialogInterface dialog, int id) {
	    		        	   finish();
	    		           }
	    		       });
	    		 dialog = builder.create();
	    		break;
	    	case MASTER_WIZARD:
	    		builder.setMessage(R.string.masterWizardText)
	    		.setCancelable(false)
	    		.setTitle(R.string.masterWizard)
	    		.setPositiveButton(R.string.affirmative, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				DBData.discover = new Vector<String>();
	    				//viene impostato il tempo di inizio
	    				time = SystemClock.uptimeMillis();
	    				timeAdd = 0;
	    				clock = new ClockTick(1000);
	    				clock.run();
	    				
	    				((TextView) findViewById(R.id.punteggio)).setText(getResources().getString(R.string.spells)+" 0");
	    			}
	    			})
	    		.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
	    		           public void onClick(DialogInterface dialog, int id) {
	    		        	   finish();
	    		           }
	    		       });
	    		 dialog = builder.create();
	    		break;
	    		
			case GAME_OVER:
				// The empty message makes the built dialog include a message area, which
				// onPrepareDialog later fills with the result.
				builder.setCancelable(false)
					.setTitle("Complete!")
					.setMessage("");

				//in base alle modalità avrò un bottone che ti permetterà di ricominciare il gioco
				switch(mode){
					case 0:
						builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   showDialog(SPELL_RUSH);
					           }
					       });
						break;
					case 1:
						builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   showDialog(PRO_SPELLCASTER);
					           }
					       });
						break;
					case 2:
						builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   showDialog(MASTER_WIZARD);
					           }
					       });
						break;
				}
				
				// Visible only when newRecord is set, as onPrepareDialog arranges.
				builder.setNeutralButton(R.string.saveRecord, new DialogInterface.OnClickListener() {
           		           public void onClick(DialogInterface dialog, int id) {
           		        	 //Server Remoto
           		        	 // The post runs on its own thread; the outcome dialog opens on the
           		        	 // screen's thread, unless the screen was closed meanwhile.
           		        	 new Thread() { public void run() {
           		        	 // postData returns false only when the request throws, so any reply
           		        	 // from the server counts as sent.
           		        	 final boolean sent = postData(score);
           		        	 runOnUiThread(new Runnable() { public void run() {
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
		           		           public void onClick(DialogInterface dialog, int id) {
		           		        	   finish();
		           		           }
		           		       });
				
				dialog = builder.create();
				
				break;
				
			case CONTINUE:
				builder.setMessage(R.string.gameContinueText)
					.setCancelable(false)
					.setTitle(R.string.gameContinue)
					.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
           	           public void onClick(DialogInterface dialog, int id) {
           	        	 // timeAdd is loaded with the time saved in onDestroy, so the clock picks
           	        	 // up where it stopped. Example: 55000 saved shows 00:00:55 right after
           	        	 // the press. The counter shows the current size of DBData.discover
           	        	 // instead of 0.
           	        	 time = SystemClock.uptimeMillis();
           		         timeAdd = (mode == 1 ?
           		        		 getSharedPreferences("prefs", MODE_PRIVATE).getLong("proCaster", 0) :
           		        		 getSharedPreferences("prefs", MODE_PRIVATE).getLong("masterWizard", 0));
           		         clock = new ClockTick(1000);
           		         clock.run();
           	        	  			    				
           		         ((TextView) findViewById(R.id.punteggio)).
           		         setText(getResources().getString(R.string.spells) + 
           		        		 " " + DBData.discover.size());
           	           }
           	           })
           	           .setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
        		           public void onClick(DialogInterface dialog, int id) {
        		        	   // Retry from a saved round clears the saved state and the list,
        		        	   // then starts like a new round.
        		        	   DBData.restartGame(mode);
        		        	   DBData.discover = new Vector<String>();
        		        	   //si resetta il gioco
        		        	   
        		        	   //viene impostato il tempo di inizio
        		        	   time = SystemClock.uptimeMillis();
        		        	   timeAdd = 0;
        		        	   clock = new ClockTick(1000);
        		        	   clock.run();
        		        	   
        		        	   ((TextView) findViewById(R.id.punteggio)).setText(getResources().getString(R.string.spells)+" 0");
        		           }
        		       });
				
				dialog = builder.create();
    	    	break;
			
			case GOOD_SEND:
				builder.setMessage(R.string.goodSendText)
					.setCancelable(false)
					.setTitle(R.string.goodSend)
					.setPositiveButton(R.string.playAgain, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Play again reopens the start dialog for the current mode.
							switch(mode){
							case 0:
								showDialog(SPELL_RUSH);
								break;
							case 1:
								showDialog(PRO_SPELLCASTER);
								break;
							case 2:
								showDialog(MASTER_WIZARD);
								break;
							}
						}
						})
					.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
			        	   public void onClick(DialogInterface dialog, int id) {
			        		   finish();
			        	   }
			        	});
				
				dialog = builder.create();
    	    	break;
				
			case BAD_SEND:
				builder.setMessage(R.string.badSendText)
					.setCancelable(false)
					.setTitle(R.string.badSend)
					.setPositiveButton(R.string.playAgain, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							switch(mode){
							case 0:
								showDialog(SPELL_RUSH);
								break;
							case 1:
								showDialog(PRO_SPELLCASTER);
								break;
							case 2:
								showDialog(MASTER_WIZARD);
								break;
							}
						}
						})
					.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
			        	   public void onClick(DialogInterface dialog, int id) {
			        		   finish();
			        	   }
			        	});
				
				dialog = builder.create();
    	    	break;
    	}
		return dialog;
	}

	/**
	 * Being an inner class, it reads and writes the activity's fields directly: mode, endGame,
	 * vibration, wand, hint and the timing fields.
	 */
	private class MagicTracing implements GestureOverlayView.OnGesturePerformedListener,
										  GestureOverlayView.OnGestureListener, View.OnClickListener,
										  SharedPreferences.OnSharedPreferenceChangeListener{
		
		@Override
		public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
			//cerco il gesture all'interno della libreria
            ArrayList<Prediction> predictions = DBData.getGesturePrediction(gesture);

            if (predictions.size() > 0){
            	Prediction prediction = predictions.get(0);
            	if (prediction.score > 4.0){
            		if( !endGame ){
	                //vedo se quest'incanto era stato già presente oppure no
	                if( !DBData.discover.contains(prediction.name) ){
	                	if(vibration)
	                		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
	                	
	                	DBData.discover.add(prediction.name); //aggiungo al vector l'incantesimo
	                	int count = DBData.discover.size();
	                	
	                	switch(mode){
	                	case 1:
	                		if(count >= 40){
	                			timeHandle.removeCallbacks(clock);
	                			// Scored like the displayed clock, with penalties included.
	                			// Example: finishing 180 s after the start, with two hints used,
	                			// gives 200000 ms.
	                			score = SystemClock.uptimeMillis()-time+timeAdd;
	                			newRecord = DBData.insertScore(mode, score);
	    	    				showDialog(GAME_OVER);
	                		}
	                		break;
	                	case 2:
	                		if(count >= 80){
	                			timeHandle.removeCallbacks(clock);
	                			score = SystemClock.uptimeMillis()-time+timeAdd;
	                			newRecord = DBData.insertScore(mode, score);
	    	    				showDialog(GAME_OVER);
	                		}
	                		break;
	                	}
	                	
	                	((TextView) findViewById(R.id.punteggio)).setText(getResources().getString(R.string.spells)+" "+count);
	            		}
	            	}	                

	                // Shown for any gesture that passes the threshold, including repeats and
	                // strokes drawn after a spell rush has ended.
	                Toast.makeText(SpecialGameZone.this, prediction.name, Toast.LENGTH_SHORT).show();
            	}
                
            }
		}

		@Override
		public void onGesture(GestureOverlayView overlay, MotionEvent event) {
			// Moves the wand image to each touch point of the stroke.
			wand.updatePosition(event.getX(), event.getY());
		}

		@Override
		public void onGestureCancelled(GestureOverlayView overlay,
				MotionEvent event) {
			// The wand is on screen only while a stroke is being drawn.
			overlay.removeView(wand);
		}

		@Override
		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
			overlay.removeView(wand);			
		}

		@Override
		public void onGestureStarted(GestureOverlayView overlay,
				MotionEvent event) {
			// A new stroke hides any hint on screen and attaches the wand at the touch point.
			overlay.removeView(hint);
			
			overlay.addView(wand);
			wand.updatePosition(event.getX(), event.getY());
		}
		
		@Override
		public void onClick(View v){
			switch (v.getId()) {
			case R.id.snapeButton:
				// The hint view is made on first use and reused afterwards. Removing it before
				// adding keeps it from being attached twice.
				dismissDialog(SNAPE_DIALOG);
				//disegna i tratti
				GestureOverlayView gesture = (GestureOverlayView) findViewById(R.id.gestures);
				
				//se hint non è ancora stato creato lo creo
				if(hint == null)
					hint = new HintView(gesture.getContext());
					
				gesture.removeView(hint);
				gesture.addView(hint);
				
				// The menu's reshow item passes false instead.
				hint.drawHint(true);
				break;

			default:
				break;
			}
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
			
			// Only the vibration switch is followed here; other keys are ignored.
			if(key.equals("vibroCheck"))
				vibration = sharedPreferences.getBoolean(key, true);
		}
		
	}
	
	/**
	 * Shows the elapsed time on the timer label and, in mode 0, ends the round.
	 */
	private class ClockTick implements Runnable {
		private long interval;
		
		
		ClockTick(long interval){
			this.interval = interval;
		}
		
		/**
		 * Runs once, right away, on the calling thread and then reposts itself through timeHandle
		 * every interval milliseconds. No thread of its own runs it, so every tick updates the views
		 * on the handler's thread.
		 */
		public void run(){
			boolean stop;
			//lo spell rush termina dopo un minuto
			stop = (SystemClock.uptimeMillis()-time > 60000 && mode == 0);
			
			// At the end the label shows the full minute instead of the last formatted value.
			String contenuto = "1:00:00";
			if(!stop)
				contenuto = formatTime(SystemClock.uptimeMillis()-time+timeAdd);
			
			((TextView) findViewById(R.id.timer)).setText(contenuto);
			
			//se arrivo alla fine allora faccio esplodere un dialogo
			if(!stop)
				timeHandle.postDelayed(this, interval);
			else{
				// The spell rush score is the number of distinct spells found. endGame then stops
				// any further counting behind the dialog.
				score = DBData.discover.size();
	        	newRecord = DBData.insertScore(mode, score);
				
	        	endGame = true;
				showDialog(GAME_OVER);
				timeHandle.removeCallbacks(clock);
			}

		}
	} /* class ClockTick */
	
	/**
	 * Builds hh:mm:ss in modes 1 and 2, and ss:cc (seconds and hundredths) in mode 0. Cases 1 and
	 * 2 fall through into case 0 to add the seconds. Example: mode 1 with 3723000 ms gives
	 * 01:02:03. Example: mode 0 with 12345 ms gives 12 seconds and (12345-12000)/10 = 34
	 * hundredths, so 12:34. Hours are not wrapped, so 100 hours prints as 100.
	 */
	private String formatTime(long milli){
		String text = "";
		
		switch(mode){
		case 1:
		case 2:
			text += zeroAdder(milli/1000/3600)+":"; //ore
			text += zeroAdder(milli/1000/60%60)+":"; //minuti
		case 0:
			long seconds = milli/1000%60;
			text += zeroAdder(seconds) + 
					(mode == 0 ? ":"+zeroAdder((milli-seconds*1000)/10) : ""); //secondi
			break;
		}
		return text;
	}
	
	/**
	 * Pads only values below 10 to two digits: 7 becomes 07, while 42 and 123 stay as they are.
	 */
	private String zeroAdder(long l){
		if(l > 9)
			return l+"";
		else
			return "0"+l;
	}
	
	/**
	 * Sends name, score, house and mode as a form-encoded POST and waits for the reply on the
	 * calling thread. The score is a spell count in mode 0 and milliseconds in modes 1 and 2.
	 * Returns false only on an IOException, a protocol error among them.
	 */
	public boolean postData(long score) {
	    // Create a new HttpClient
	    HttpClient httpclient = new DefaultHttpClient();
	    // Create a new HttpPost
	    HttpPost httppost = new HttpPost("http://www.scores.example/php/submitScore.php");

	    try {
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        // The name comes from the default preferences and the house from "prefs"; the house is
	        // sent empty when none is stored. UrlEncodedFormEntity encodes all four values, and
	        // mode tells the server how to read score.
	        nameValuePairs.add(new BasicNameValuePair("name", PreferenceManager.getDefaultSharedPreferences(this).getString("nameEditor","Harry Potter")));
	        nameValuePairs.add(new BasicNameValuePair("score", score+""));
	        nameValuePairs.add(new BasicNameValuePair("house", getSharedPreferences("prefs", MODE_PRIVATE).getString("house", "")));
	        nameValuePairs.add(new BasicNameValuePair("mode",mode+""));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	        // Execute HTTP Post Request
	        httpclient.execute(httppost);

	    } catch (ClientProtocolException e) {
	    	// A protocol error is a failed send too
	    	return false;
	    } catch (IOException e) {
	    	return false;
	    } finally {
	    	// Runs on both the success and the failure path and releases the client's connections.
	    	// The response is never read, so any status code counts as success.
	    	httpclient.getConnectionManager().shutdown();
	    }
	    return true;
	}

}
