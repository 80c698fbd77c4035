/*
 * Shows a ten-row chart read from DBData.getChart(1), turning each millisecond score into an
 * hours, minutes and seconds string next to its date. The top row's raw value is kept so sendScore
 * can post it on a worker thread. The send button is enabled from the "sentScoreProCaster" flag,
 * and a successful post clears that flag and disables the button. rankLink opens the online chart
 * in a browser.
 */
package spellcaster.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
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

public class ProCasterRank extends Activity {

	/**
	 * Raw top-row value from the chart, posted unformatted; it is "-" when that row is empty.
	 */
	String time;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.rank_table);
		
		DBData.openDB(this.getApplicationContext());
		
		// Expected layout: even indexes hold a score in milliseconds or "-", odd indexes the
		// matching date, giving 20 entries for 10 rows.
		Vector<String> info=DBData.getChart(1);
		
		time=info.get(0);
		((TextView)findViewById(R.id.row1score)).setText( info.get(0).equals("-")?info.get(0):formatTime(Integer.valueOf( info.get(0)).intValue()));
		((TextView)findViewById(R.id.row1date)).setText( info.get(1));
		((TextView)findViewById(R.id.row2score)).setText( info.get(2).equals("-")?info.get(2):formatTime(Integer.valueOf( info.get(2)).intValue()));
		((TextView)findViewById(R.id.row2date)).setText( info.get(3));
		((TextView)findViewById(R.id.row3score)).setText( info.get(4).equals("-")?info.get(4):formatTime(Integer.valueOf( info.get(4)).intValue()));
		((TextView)findViewById(R.id.row3date)).setText( info.get(5));
		((TextView)findViewById(R.id.row4score)).setText( info.get(6).equals("-")?info.get(6):formatTime(Integer.valueOf( info.get(6)).intValue()));
		((TextView)findViewById(R.id.row4date)).setText( info.get(7));
		((TextView)findViewById(R.id.row5score)).setText( info.get(8).equals("-")?info.get(8):formatTime(Integer.valueOf( info.get(8)).intValue()));
		((TextView)findViewById(R.id.row5date)).setText( info.get(9));
		((TextView)findViewById(R.id.row6score)).setText( info.get(10).equals("-")?info.get(10):formatTime(Integer.valueOf( info.get(10)).intValue()));
		((TextView)findViewById(R.id.row6date)).setText( info.get(11));
		((TextView)findViewById(R.id.row7score)).setText( info.get(12).equals("-")?info.get(12):formatTime(Integer.valueOf( info.get(12)).intValue()));
		((TextView)findViewById(R.id.row7date)).setText( info.get(13));
		((TextView)findViewById(R.id.row8score)).setText( info.get(14).equals("-")?info.get(14):formatTime(Integer.valueOf( info.get(14)).intValue()));
		((TextView)findViewById(R.id.row8date)).setText( info.get(15));
		((TextView)findViewById(R.id.row9score)).setText( info.get(16).equals("-")?info.get(16):formatTime(Integer.valueOf( info.get(16)).intValue()));
		((TextView)findViewById(R.id.row9date)).setText( info.get(17));
		((TextView)findViewById(R.id.row10score)).setText( info.get(18).equals("-")?info.get(18):formatTime(Integer.valueOf( info.get(18)).intValue()));
		((TextView)findViewById(R.id.row10date)).setText( info.get(19));
		
		// The store is needed only for this one read, so it is closed right away.
		DBData.closeDB();
		
		((ImageView)findViewById(R.id.rankScore)).setEnabled(getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("sentScoreProCaster", false));
	}
	
	/**
	 * Example: 3723000 ms gives 3723 s, shown as "01h 02m 03s"; hours are not wrapped, so 100 or
	 * more hours show three digits.
	 */
	private String formatTime(long milli) {
		return zeroAdder(milli/1000/3600)+"h "+zeroAdder((milli/1000/60)%60)+"m "+zeroAdder(milli/1000%60)+"s";
	}
	
	private String zeroAdder(long l) {
		// Pads 0 to 9 with a leading zero so minutes and seconds always take two characters.
		return l>9? ""+l : "0"+l;
	}
	
	public void rankLink(View view) {
		
	    // ACTION_VIEW with an http URI is handed to whatever app handles web links, usually a
	    // browser.
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.scores.example/charts"));
	    startActivity(browserIntent);
	}
	
	public void sendScore(final View v) {
		// The post runs on its own thread, and its outcome is shown on the screen's thread.
		new Thread() { public void run() {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost("http://www.scores.example/php/submitScore.php");

	    try {
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("name", PreferenceManager.getDefaultSharedPreferences(ProCasterRank.this).getString("nameEditor", "Harry Potter")));
	        nameValuePairs.add(new BasicNameValuePair("score", time));
	        nameValuePairs.add(new BasicNameValuePair("house", getSharedPreferences("prefs",MODE_PRIVATE).getString("house", "")));
	        // Mode 1 labels this chart's scores, while the other game screen sends 4.
	        nameValuePairs.add(new BasicNameValuePair("mode",""+1));

	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	        // Execute HTTP Post Request
	        httpclient.execute(httppost);
	        
	    } catch (ClientProtocolException e) {
	    	// A protocol error is a failed send too
	    	runOnUiThread(new Runnable() { public void run() {
	    	Toast.makeText(ProCasterRank.this, getResources().getString(R.string.toastBadSend), Toast.LENGTH_SHORT).show();
	    	}});
			// Returning from the catch still runs the finally block, so the connection manager is
			// shut down on failure too.
			return;
	    } catch (IOException e) {
	    	runOnUiThread(new Runnable() { public void run() {
	    	Toast.makeText(ProCasterRank.this, getResources().getString(R.string.toastBadSend), Toast.LENGTH_SHORT).show();
	    	}});
			return;
	    } finally {
	    	httpclient.getConnectionManager().shutdown();
	    }
	    
	    runOnUiThread(new Runnable() { public void run() {
	    Toast.makeText(ProCasterRank.this, getResources().getString(R.string.toastGoodSend), Toast.LENGTH_SHORT).show();
	    // Clearing the flag makes the next onCreate disable the button, so the same top time is
	    // not offered for sending again.
	    getSharedPreferences("prefs",MODE_PRIVATE).edit().putBoolean("sentScoreProCaster", false).commit();
	    v.setEnabled(false);
	    }});
	    }}.start();
	}
	
}
