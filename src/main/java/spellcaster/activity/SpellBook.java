/*
 * Shows the player's spells as a list whose rows carry a label, an icon and a description, all
 * read from DBData's shared vectors at the same index. onResume opens the database and starts
 * sound, and onPause closes the database and stops sound, so each visit to the screen runs between
 * that pair of calls.
 */
package spellcaster.activity;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import magic.wand.R;

import spellcaster.database.DBData;
import spellcaster.utilities.Sounds;

public class SpellBook extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spellbook_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DBData.openDB(getApplicationContext());
        Sounds.start(getApplicationContext(), 0);
        // Runs before the header and the adapter read DBData.spells, desc and images.
        DBData.checkUpdate();
        String tit = getString(R.string.unSpells);
        TextView title = (TextView)findViewById(R.id.unlockCount);
        // Reads like "<label> 12/60": the size of the spells vector, then the total the database
        // reports.
        title.setText(tit + " " + DBData.spells.size() + "/" + DBData.getTotSpells());
        title.setTextColor(DBData.color);
        setListAdapter(new IconicAdapter(DBData.spells, DBData.desc, DBData.images));

    }

    @Override
    protected void onPause() {
        super.onPause();
        DBData.closeDB();
        Sounds.stop();
    }

    class IconicAdapter extends ArrayAdapter<String> {
        private Vector<String> desc;
        private Vector<Bitmap> images;

        IconicAdapter(Vector<String> spells, Vector<String> desc, Vector<Bitmap> images) {
            super(SpellBook.this, R.layout.spellbook_row, R.id.spellLabel, spells);
            this.desc = desc;
            this.images = images;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter inflates or reuses spellbook_row and puts spells[position] in
            // spellLabel. Icon and description use the same position, so images and desc must be
            // at least as long as spells.
            View row = super.getView(position, convertView, parent);
            ImageView icon = (ImageView)row.findViewById(R.id.spellIcon);
            icon.setImageBitmap(images.get(position));
            TextView des = (TextView)row.findViewById(R.id.spellDesc);
            des.setText(desc.get(position));
            des.setTextColor(DBData.color);
            return(row);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Together with isEnabled returning false for every position, no row can be selected
            // or clicked.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

    }

}
