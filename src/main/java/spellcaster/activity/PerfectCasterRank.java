/*
 * Shows chart 3 of the local database as a top-ten table of scores and dates, and lets the player
 * post the best score to a score server or open the online charts. onCreate reads the chart once,
 * keeps the first-row score, fills twenty text views and enables the send button from a stored
 * flag. A successful send clears that flag and disables the button.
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

public class PerfectCasterRank extends Activity {
	
	/**
	 * Raw first-row score as stored, possibly "-", which sendScore posts unchanged.
	 */
	private String score;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_table);
		
		// The database stays open until all twenty values are read. getChart must return at least
		// twenty strings, alternating score and date for each row.
		DBData.openDB(getApplicationContext());
		Vector<String> info = DBData.getChart(3);
		
		// Scores are shown exactly as stored, with no time formatting, and empty rows keep their
		// "-".
		score = info.get(0);
		
		((TextView) findViewById(R.id.row1score)).setText(info.get(0));
		((TextView) findViewById(R.id.row1date)).setText(info.get(1));
		((TextView) findViewById(R.id.row2score)).setText(info.get(2));
		((TextView) findViewById(R.id.row2date)).setText(info.get(3));
		((TextView) findViewById(R.id.row3score)).setText(info.get(4));
		((TextView) findViewById(R.id.row3date)).setText(info.get(5));
		((TextView) findViewById(R.id.row4score)).setText(info.get(6));
		((TextView) findViewById(R.id.row4date)).setText(info.get(7));
		((TextView) findViewById(R.id.row5score)).setText(info.get(8));
		((TextView) findViewById(R.id.row5date)).setText(info.get(9));
		((TextView) findViewById(R.id.row6score)).setText(info.get(10));
		((TextView) findViewById(R.id.row6date)).setText(info.get(11));
		((TextView) findViewById(R.id.row7score)).setText(info.get(12));
		((TextView) findViewById(R.id.row7date)).setText(info.get(13));
		((TextView) findViewById(R.id.row8score)).setText(info.get(14));
		((TextView) findViewById(R.id.row8date)).setText(info.get(15));
		((TextView) findViewById(R.id.row9score)).setText(info.get(16));
		((TextView) findViewById(R.id.row9date)).setText(info.get(17));
		((TextView) findViewById(R.id.row10score)).setText(info.get(18));
		((TextView) findViewById(R.id.row10date)).setText(info.get(19));
		// The send button is enabled only when sentScorePerfectCaster is true. The flag defaults
		// to false, so the button starts disabled when the flag was never written.
		DBData.closeDB();
		
		((ImageView) findViewById(R.id.rankScore)).setEnabled(getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("sentScorePerfectCaster", false));
		
	}
	
	/**
	 * Posts the form fields name, score, house and mode to the score server in one request, on its
	 * own thread, and shows the outcome on the screen's thread.
	 */
	public void sendScore(final View v){
		new Thread() { public void run() {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://www.scores.example/php/submitScore.php");
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// If no name was saved, the name field defaults to "Harry Potter". The house field
			// defaults to an empty string.
			nameValuePairs.add(new BasicNameValuePair("name", PreferenceManager.getDefaultSharedPreferences(PerfectCasterRank.this).getString("nameEditor", "Harry Potter")));
			nameValuePairs.add(new BasicNameValuePair("score", score));
			nameValuePairs.add(new BasicNameValuePair("house", getSharedPreferences("prefs", MODE_PRIVATE).getString("house", "")));
			// The mode value for this screen is fixed at 4, though the chart read is number 3.
			nameValuePairs.add(new BasicNameValuePair("mode", "4"));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// The response is not read, so any reply that arrives without an exception counts as
			// success.
			httpclient.execute(httppost);	
		} catch (ClientProtocolException e) {
			// A protocol error is a failed send too.
			runOnUiThread(new Runnable() { public void run() {
			Toast.makeText(PerfectCasterRank.this, getResources().getString(R.string.toastBadSend), Toast.LENGTH_SHORT).show();
			}});
			return;
		} catch (IOException e) {
			runOnUiThread(new Runnable() { public void run() {
			Toast.makeText(PerfectCasterRank.this, getResources().getString(R.string.toastBadSend), Toast.LENGTH_SHORT).show();
			}});
			return;
		} finally {
			// finally also runs when a catch block returns, so the connection manager is shut down
			// on every path.
			httpclient.getConnectionManager().shutdown();
		}
		
		runOnUiThread(new Runnable() { public void run() {
		Toast.makeText(PerfectCasterRank.this, getResources().getString(R.string.toastGoodSend), Toast.LENGTH_SHORT).show();
		
		// Once the send succeeds, the flag is written false, so the button stays disabled on later
		// visits until the flag is set true again.
		getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("sentScorePerfectCaster", false).commit();
		
		v.setEnabled(false);
		}});
		}}.start();
	}
	
	/**
	 * Takes a View so that it can serve as a click handler. It hands the charts URL to whatever
	 * app handles ACTION_VIEW.
	 */
	public void rankLink(View view){
 		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.scores.example/charts"));
        startActivity(browserIntent);
	}
	
}
