package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Holds the views of one item_guide_fs_channel row of the guide's full-screen channel browser.
 * GuideTv looks the views up itself; the root is also the row that gets the selection pill.
 */
public final class GuideFsChannelBinding {

  public final @NonNull LinearLayout rootView;

  public final @NonNull ImageView archive;

  public final @NonNull ProgressBar bar;

  public final @NonNull ImageView fav;

  public final @NonNull ImageView logo;

  public final @NonNull TextView name;

  public final @NonNull TextView num;

  public final @NonNull ImageView playing;

  public final @NonNull TextView prog;

  public final @NonNull LinearLayout row;

  public GuideFsChannelBinding(@NonNull LinearLayout rootView, @NonNull ImageView archive,
      @NonNull ProgressBar bar, @NonNull ImageView fav, @NonNull ImageView logo,
      @NonNull TextView name, @NonNull TextView num, @NonNull ImageView playing,
      @NonNull TextView prog, @NonNull LinearLayout row) {
    this.rootView = rootView;
    this.archive = archive;
    this.bar = bar;
    this.fav = fav;
    this.logo = logo;
    this.name = name;
    this.num = num;
    this.playing = playing;
    this.prog = prog;
    this.row = row;
  }

  public @NonNull LinearLayout getRoot() {
    return rootView;
  }
}
