/*
 * Binds the album editor's views from a root view into the activity's fields, and wires a tap on
 * the album art to the activity's artwork chooser. The constructor looks up every view at once and
 * stores them directly on the target. It also keeps the album art view so the click listener can
 * be detached later. unbind must be called at most once after construction: it nulls the target's
 * fields, removes the listener and drops its own references.
 */
package obrelia.blackplayer.mp3player.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import obrelia.blackplayer.mp3player.R;

public class AlbumEditorActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how unbind detects that it has
   * already run.
   */
  private AlbumEditorActivity target;

  /**
   * Kept only so unbind can remove the click listener from the same view it was attached to.
   */
  private View albumArtView;

  public AlbumEditorActivity_ViewBinding(AlbumEditorActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.albumEditText = Utils.findRequiredViewAsType(source, R.id.new_album_name, "field 'albumEditText'", EditText.class);
    View view;
    // Looked up as a plain View first because it serves two bindings: the typed field and the
    // click listener. The description string names both, so a missing view reports both in its
    // error.
    view = Utils.findRequiredView(source, R.id.album_art, "field 'albumArt' and method 'chooseAlbumArtwork'");
    target.albumArt = Utils.castView(view, R.id.album_art, "field 'albumArt'", ImageView.class);
    albumArtView = view;
    // DebouncingOnClickListener drops a second click that arrives right after the first, so a
    // double tap opens the chooser only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.chooseAlbumArtwork();
      }
    });
    target.albumArtBackground = Utils.findRequiredViewAsType(source, R.id.album_art_blurred, "field 'albumArtBackground'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.album_title, "field 'titleView'", TextView.class);
  }

  @Override
  public void unbind() {
    AlbumEditorActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing fields a second
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.albumEditText = null;
    target.albumArt = null;
    target.albumArtBackground = null;
    target.titleView = null;

    // Detaching the listener releases the anonymous class's hold on the activity through the
    // captured target.
    albumArtView.setOnClickListener(null);
    albumArtView = null;
  }
}
