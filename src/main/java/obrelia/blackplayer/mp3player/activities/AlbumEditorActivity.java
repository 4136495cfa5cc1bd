/*
 * Shows an album name from the launching intent in a title and an edit box, and lets the user pick
 * an image through the system content picker. The picked image is decoded straight into both
 * artwork views. onDestroy releases the view bindings that onCreate made.
 */
package obrelia.blackplayer.mp3player.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import obrelia.blackplayer.mp3player.R;
import obrelia.blackplayer.mp3player.utils.LogUtils;

/**
 * Edits an album's name and artwork. Its views are bound by AlbumEditorActivity_ViewBinding.
 */
public class AlbumEditorActivity extends BaseActivity {
    public static final String EXTRA_ALBUM_NAME = "album_name";
    private static final int PICK_IMAGE = 1;

    /**
     * Package-private so the ButterKnife binding in this package can assign these views; the tests
     * read them too.
     */
    Toolbar toolbar;
    EditText albumEditText;
    ImageView albumArt;
    ImageView albumArtBackground;
    TextView titleView;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_editor);
        // Binding must come first: toolbar, titleView and albumEditText are null until it runs.
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // A missing extra gives null, which both views show as empty text.
        String albumName = getIntent().getStringExtra(EXTRA_ALBUM_NAME);
        titleView.setText(albumName);
        albumEditText.setText(albumName);
    }

    /**
     * Asks for an image to use as the album's artwork.
     */
    void chooseAlbumArtwork() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick or no data leave the artwork unchanged.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // decodeStream returns null for data it cannot decode, which clears both views.
                Bitmap artwork = BitmapFactory.decodeStream(in);
                albumArt.setImageBitmap(artwork);
                albumArtBackground.setImageBitmap(artwork);
            } catch (IOException e) {
                LogUtils.logError("AlbumEditorActivity", "Cannot read the picked image", e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }
}
