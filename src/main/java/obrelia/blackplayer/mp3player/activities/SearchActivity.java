/*
 * Live title search over the device's audio. Every edit to the search box reruns a MediaStore
 * query and swaps the new cursor into a two-line list of title and artist. The adapter owns each
 * cursor it is given and closes the previous one on every swap.
 */
package obrelia.blackplayer.mp3player.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import obrelia.blackplayer.mp3player.R;

/**
 * Lists the device's songs whose title holds the typed text.
 */
public class SearchActivity extends BaseActivity {
    /**
     * _ID is included because CursorAdapter requires an _id column in every cursor it shows.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST};

    private SimpleCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Starts with no cursor, so the list stays empty until something is typed; flags 0 turn
        // off automatic requery.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ((ListView) findViewById(R.id.search_results)).setAdapter(adapter);
        ((EditText) findViewById(R.id.search_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    private void search(String text) {
        Cursor cursor = null;
        // Clearing the box yields a null cursor, which empties the list.
        if (!text.isEmpty()) {
            // Typing bea matches titles holding bea anywhere, sorted by title; a typed % or _ also
            // acts as a LIKE wildcard.
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                    MediaStore.Audio.Media.TITLE + " LIKE ?", new String[]{"%" + text + "%"},
                    MediaStore.Audio.Media.TITLE);
        }
        adapter.changeCursor(cursor);
    }

    @Override
    protected void onDestroy() {
        // Closes the last cursor before the activity goes away.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
