/*
 * Shows chart 2 of the local database as a top-ten table of elapsed times with dates, and lets the
 * player post the best time to a score server or open the online charts in a browser. onCreate
 * reads the chart once, keeps the first-row score in time, fills twenty text views and enables the
 * send button from a stored flag. sendScore later posts that kept value from a background thread
 * and, on success, clears the flag and disables the button.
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

public class MasterWizardRank extends Activity {
	
	/**
	 * Raw text of the first-row score: milliseconds as a decimal string, or "-" when that row is
	 * empty. It is set in onCreate and posted unformatted by sendScore.
	 */
	String time;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_table);
		
		// The database stays open until all twenty values are read. getChart must return at least
		// twenty strings, alternating score and date for each row, or get throws.
		DBData.openDB(getApplicationContext());
		Vector<String> info = DBData.getChart(2);
		
		// A score of "-" marks an empty row and is shown as is. Any other score must parse as an
		// integer, or Integer.valueOf throws; it is then shown through formatTime.
		time = info.get(0);
		
		((TextView) findViewById(R.id.row1score)).setText((info.get(0).equals("-")) ? info.get(0) : formatTime(Integer.valueOf(info.get(0)).intValue()));
		((TextView) findViewById(R.id.row1date)).setText(info.get(1));
		((TextView) findViewById(R.id.row2score)).setText((info.get(2).equals("-")) ? info.get(2) : formatTime(Integer.valueOf(info.get(2)).intValue()));
		((TextView) findViewById(R.id.row2date)).setText(info.get(3));
		((TextView) findViewById(R.id.row3score)).setText((info.get(4).equals("-")) ? info.get(4) : formatTime(Integer.valueOf(info.get(4)).intValue()));
		((TextView) findViewById(R.id.row3date)).setText(info.get(5));
		((TextView) findViewById(R.id.row4score)).setText((info.get(6).equals("-")) ? info.get(6) : formatTime(Integer.valueOf(info.get(6)).intValue()));
		((TextView) findViewById(R.id.row4date)).setText(info.get(7));
		((TextView) findViewById(R.id.row5score)).setText((info.get(8).equals("-")) ? info.get(8) : formatTime(Integer.valueOf(info.get(8)).intValue()));
		((TextView) findViewById(R.id.row5date)).setText(info.get(9));
		((TextView) findViewById(R.id.row6score)).setText((info.get(10).equals("-")) ? info.get(10) : formatTime(Integer.valueOf(info.get(10)).intValue()));
		((TextView) findViewById(R.id.row6date)).setText(info.get(11));
		((TextView) findViewById(R.id.row7score)).setText((info.get(12).equals("-")) ? info.get(12) : formatTime(Integer.valueOf(info.get(12)).intValue()));
		((TextView) findViewById(R.id.row7date)).setText(info.get(13));
		((TextView) findViewById(R.id.row8score)).setText((info.get(14).equals("-")) ? info.get(14) : formatTime(Integer.valueOf(info.get(14)).intValue()));
		((TextView) findViewById(R.id.row8date)).setText(info.get(15));
		((TextView) findViewById(R.id.row9score)).setText((info.get(16).equals("-")) ? info.get(16) : formatTime(Integer.valueOf(info.get(16)).intValue()));
		((TextView) findViewById(R.id.row9date)).setText(info.get(17));
		((TextView) findViewById(R.id.row10score)).setText((info.get(18).equals("-")) ? info.get(18) : formatTime(Integer.valueOf(info.get(18)).intValue()));
		((TextView) findViewById(R.id.row10date)).setText(info.get(19));
		
		// The send button is enabled only when sentScoreMasterWizard is true. The flag defaults to
		// false, so the button starts disabled when the flag was never written.
		DBData.closeDB();
		
		((ImageView) findViewById(R.id.rankScore)).setEnabled(getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("sentScoreMasterWizard", false));
		
	}
	
	/**
	 * Integer division splits the milliseconds into hours, minutes and seconds. For example,
	 * 3723000 gives 3723 s, which is 1 h, 62 % 60 = 2 m and 3723 % 60 = 3 s, so the result is "01h
	 * 02m 03s". Hours are not wrapped, so 100 hours shows as "100h".
	 */
	private String formatTime(long milli){
		return zeroAdder(milli/1000/3600) + "h " + zeroAdder(milli/1000/60%60) + "m "
				+ zeroAdder(milli/1000%60) + "s";
	}
	
	/**
	 * Pads single digits to two characters, so 5 gives "05" while 12 and 100 are left unchanged.
	 */
	private String zeroAdder(long value){
		return (value > 9) ? ""+value : "0"+value;
	}
	
	/**
	 * Takes a View so that it can serve as a click handler. It hands the charts URL to whatever
	 * app handles ACTION_VIEW.
	 */
	public void rankLink(View view){
 		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.scores.example/charts"));
        startActivity(browserIntent);
	}
	
	public void sendScore(final View v){
		// The post runs on its own thread, and its outcome is shown on the screen's thread.
		new Thread() { public void run() {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://www.scores.example/php/submitScore.php");
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// If no name was saved, the name field defaults to "Harry Potter". The house field
			// defaults to an empty string.
			nameValuePairs.add(new BasicNameValuePair("name", PreferenceManager.getDefaultSharedPreferences(MasterWizardRank.this).getString("nameEditor", "Harry Potter")));
			// The raw millisecond string or "-" is sent, not the formatted text shown in the
			// table.
			nameValuePairs.add(new BasicNameValuePair("score", time));
			nameValuePairs.add(new BasicNameValuePair("house", getSharedPreferences("prefs", MODE_PRIVATE).getString("house", "")));
			// The mode value for this screen is fixed at 2.
			nameValuePairs.add(new BasicNameValuePair("mode", "2"));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// The response is not read, so any reply that arrives without an exception counts as a
			// successful send.
			httpclient.execute(httppost);	
		} catch (ClientProtocolException e) {
			// A protocol error is a failed send too.
			runOnUiThread(new Runnable() { public void run() {
			Toast.makeText(MasterWizardRank.this, getResources().getString(R.string.toastBadSend), Toast.LENGTH_SHORT).show();
			}});
			return;
		} catch (IOException e) {
			runOnUiThread(new Runnable() { public void run() {
			Toast.makeText(MasterWizardRank.this, getResources().getString(R.string.toastBadSend), Toast.LENGTH_SHORT).show();
			}});
			return;
		} finally {
			// finally also runs when a catch block returns, so the connection manager is shut down
			// on every path before the success toast is posted.
			httpclient.getConnectionManager().shutdown();
		}
		
		runOnUiThread(new Runnable() { public void run() {
		Toast.makeText(MasterWizardRank.this, getResources().getString(R.string.toastGoodSend), Toast.LENGTH_SHORT).show();
		
		// Once the send succeeds, the flag is written false and the button disabled. The button
		// therefore stays disabled when the screen is reopened, until the flag is set true again.
		getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("sentScoreMasterWizard", false).commit();
		
		v.setEnabled(false);
		}});
		}}.start();
	}
	
}
