/*
 * Robolectric tests of AlbumEditorActivity. One test starts it with an album name and follows the
 * artwork pick from the click, through the result, to both image views. The other unbinds a second
 * ButterKnife binding twice, then destroys the activity and expects its views to be null.
 */
package obrelia.blackplayer.mp3player.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AlbumEditorActivityTest {

    private ActivityController<AlbumEditorActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumEditorActivity.class)
                .putExtra(AlbumEditorActivity.EXTRA_ALBUM_NAME, "Abbey Road");
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(AlbumEditorActivity.class, intent).setup();
    }

    @Test
    public void showsAlbumAndSetsPickedArtwork() throws Exception {
        AlbumEditorActivity activity = start().get();
        assertEquals("Abbey Road", activity.titleView.getText().toString());
        assertEquals("Abbey Road", activity.albumEditText.getText().toString());

        // The binding routes this click to chooseAlbumArtwork, whose request is then read back.
        activity.albumArt.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());

        // A real 8 by 8 PNG in the cache directory, so BitmapFactory decodes a bitmap rather than
        // returning null.
        File image = new File(activity.getCacheDir(), "art.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the result under the request's own code, so it passes the PICK_IMAGE check.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertNotNull(activity.albumArt.getDrawable());
        assertNotNull(activity.albumArtBackground.getDrawable());
    }

    @Test
    public void destroyUnbindsAndSecondUnbindThrows() {
        ActivityController<AlbumEditorActivity> controller = start();
        AlbumEditorActivity activity = controller.get();
        // Each bind returns its own Unbinder, and each Unbinder can be used only once.
        Unbinder unbinder = ButterKnife.bind(activity);
        unbinder.unbind();
        assertThrows(IllegalStateException.class, unbinder::unbind);
        // Destroy calls the activity's own unbinder, which has not been used yet, so it does not
        // throw.
        controller.destroy();
        assertNull(activity.albumArt);
    }
}
