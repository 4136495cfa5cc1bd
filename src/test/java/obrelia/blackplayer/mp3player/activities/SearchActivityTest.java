/*
 * Tests that typing into the search field lists only the matching songs. A small content provider
 * registered under the "media" authority stands in for the device's audio store. It answers
 * queries from an in-memory SQLite table of three songs, so the activity's selection, arguments
 * and sort order run as real SQL. The test grants the storage permission and builds the activity,
 * then checks the list's adapter after each change to the text.
 */
package obrelia.blackplayer.mp3player.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obrelia.blackplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** The device's audio files, as MediaStore answers a query. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider instance starts with
            // exactly these three rows.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT)");
            // Two titles contain "love" ("Love Me Do" and "Crazy Love"), one per artist, so both
            // the count and the row order can be checked.
            for (String[] song : new String[][]{{"Love Me Do", "The Beatles"}, {"Yesterday", "The Beatles"}, {"Crazy Love", "Van Morrison"}}) {
                db.execSQL("INSERT INTO audio (title, artist) VALUES (?, ?)", song);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The uri is ignored and every query goes to the one table, with the activity's
            // selection, arguments and order passed through unchanged.
            return db.query("audio", columns, selection, args, null, null, order);
        }

        /**
         * The write and type operations do nothing; the search only queries.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void typedTextListsMatchingSongs() {
        // "media" is the authority of MediaStore's URIs, so the activity's audio queries reach
        // this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        // The permission is granted before the activity is built, so it already holds when the
        // activity is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.search_text);
        ListView list = activity.findViewById(R.id.search_results);

        text.setText("love");
        // A count of 2 needs case-insensitive matching, since "love" is lowercase in the query but
        // capitalised in "Love Me Do".
        assertEquals(2, list.getAdapter().getCount());
        // In the two-line row layout the artist is in text2. Van Morrison first means "Crazy Love"
        // sorts ahead of "Love Me Do".
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
        assertEquals("Van Morrison", row.getText().toString());

        // This only gives 0 rows if the text is bound as an argument. If it were spliced into the
        // SQL, "1=1" would match all three rows.
        text.setText("' OR 1=1 --");
        assertEquals(0, list.getAdapter().getCount());
        // Clearing the text empties the list rather than showing every song.
        text.setText("");
        assertEquals(0, list.getAdapter().getCount());
    }
}
