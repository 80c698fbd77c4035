/*
 * Shows a ten-row table of scores and dates read from chart 0 of the database, and lets the player
 * post the top score to a remote server. onCreate fills the rows, keeps the first entry in score,
 * and enables the send button from a stored flag. sendScore posts that score on a worker thread
 * and reports the outcome with toasts on the UI thread, and rankLink opens the online charts in a
 * browser.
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

public class SpellRushRank extends Activity {
	/**
	 * Top chart entry as text, set in onCreate and read later by the worker thread in sendScore.
	 */
	private String score;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_table);
		
		DBData.openDB(this.getApplicationContext());
		// The vector is read as score and date pairs: index 2k is the score of row k+1 and 2k+1
		// its date, so index 19 is the date of row 10. It must hold at least 20 entries, or get
		// throws.
		Vector<String> info = DBData.getChart(0);
		this.score = info.get(0);
		((TextView)findViewById(R.id.row1score)).setText(info.get(0));
		((TextView)findViewById(R.id.row1date)).setText(info.get(1));
		((TextView)findViewById(R.id.row2score)).setText(info.get(2));
		((TextView)findViewById(R.id.row2date)).setText(info.get(3));
		((TextView)findViewById(R.id.row3score)).setText(info.get(4));
		((TextView)findViewById(R.id.row3date)).setText(info.get(5));
		((TextView)findViewById(R.id.row4score)).setText(info.get(6));
		((TextView)findViewById(R.id.row4date)).setText(info.get(7));
		((TextView)findViewById(R.id.row5score)).setText(info.get(8));
		((TextView)findViewById(R.id.row5date)).setText(info.get(9));
		((TextView)findViewById(R.id.row6score)).setText(info.get(10));
		((TextView)findViewById(R.id.row6date)).setText(info.get(11));
		((TextView)findViewById(R.id.row7score)).setText(info.get(12));
		((TextView)findViewById(R.id.row7date)).setText(info.get(13));
		((TextView)findViewById(R.id.row8score)).setText(info.get(14));
		((TextView)findViewById(R.id.row8date)).setText(info.get(15));
		((TextView)findViewById(R.id.row9score)).setText(info.get(16));
		((TextView)findViewById(R.id.row9date)).setText(info.get(17));
		((TextView)findViewById(R.id.row10score)).setText(info.get(18));
		((TextView)findViewById(R.id.row10date)).setText(info.get(19));
		// The database serves only this read, so it is closed once the rows are filled. The send
		// button below starts enabled only when sentScoreSpellRush is true, and a missing key
		// reads as false.
		DBData.closeDB();
		
		((ImageView)findViewById(R.id.rankScore)).setEnabled(getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("sentScoreSpellRush", false));
	}
	
	/**
	 * This posts the player name, top score, house and mode 0 to the score server. The name falls
	 * back to "Harry Potter" when none is set. The request runs on its own thread, and its outcome
	 * is shown on the screen's thread.
	 */
	public void sendScore(final View v) {
		// Network I/O runs off the UI thread. Anything that touches a view or shows a toast is
		// posted back through runOnUiThread.
		new Thread() { public void run() {
		HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("http://www.wandgame.example/php/submitScore.php");
		try {
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("name", PreferenceManager.getDefaultSharedPreferences(SpellRushRank.this).getString("nameEditor", "Harry Potter")));
	        nameValuePairs.add(new BasicNameValuePair("score", score));
	        nameValuePairs.add(new BasicNameValuePair("house", SpellRushRank.this.getSharedPreferences("prefs", MODE_PRIVATE).getString("house", "")));
	        // The same endpoint and fields are used by StartMenu.postData, which sends mode 3
	        // instead.
	        nameValuePairs.add(new BasicNameValuePair("mode", 0 + ""));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        // The response is not read. Getting past this call without an exception counts as
	        // success.
	        httpclient.execute(httppost);
        } catch (ClientProtocolException e) {
        	// A protocol error is a failed send too.
        	runOnUiThread(new Runnable() { public void run() {
        	Toast.makeText(SpellRushRank.this, SpellRushRank.this.getResources().getString(R.string.toastBadSend), Toast.LENGTH_SHORT).show();
        	}});
        	return;
        } catch (IOException e) {
        	// Any other I/O failure shows the same failed-send toast and returns before the
        	// success path.
        	runOnUiThread(new Runnable() { public void run() {
        	Toast.makeText(SpellRushRank.this, SpellRushRank.this.getResources().getString(R.string.toastBadSend), Toast.LENGTH_SHORT).show();
        	}});
        	return;
        } finally {
        	// Runs on every path, the early returns included, so the client's connections are
        	// released before the thread ends.
        	httpclient.getConnectionManager().shutdown();
        }
        runOnUiThread(new Runnable() { public void run() {
        Toast.makeText(SpellRushRank.this, SpellRushRank.this.getResources().getString(R.string.toastGoodSend), Toast.LENGTH_SHORT).show();
        // Stores false in sentScoreSpellRush, the flag onCreate reads to enable the button. It
        // also disables v, the view passed to sendScore, so the score cannot be sent again from
        // this screen.
        SpellRushRank.this.getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("sentScoreSpellRush", false).commit();
        v.setEnabled(false);
        }});
        }}.start();
	}
	
	public void rankLink(View view) {
    	// Only opens the browser; no score is read or sent here.
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.wandgame.example/charts"));
    	startActivity(browserIntent);
    }
}
