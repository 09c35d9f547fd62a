package app.binding;

import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Holds the views of one item_episode row. EpisodeAdapter looks the views up itself and passes
 * them to the constructor.
 */
public final class ItemEpisodeBinding implements ViewBinding {

  public final @NonNull ConstraintLayout rootView;

  public final @NonNull ShapeableImageView ivEpisod;

  public final @NonNull ProgressBar progress;

  public final @NonNull AppCompatTextView tvEpisodeNumber;

  public final @NonNull AppCompatTextView tvPlot;

  public final @NonNull AppCompatTextView tvTitle;

  public final @NonNull FrameLayout viewBackground;

  public ItemEpisodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView ivEpisod, @NonNull ProgressBar progress,
      @NonNull AppCompatTextView tvEpisodeNumber, @NonNull AppCompatTextView tvPlot,
      @NonNull AppCompatTextView tvTitle, @NonNull FrameLayout viewBackground) {
    this.rootView = rootView;
    this.ivEpisod = ivEpisod;
    this.progress = progress;
    this.tvEpisodeNumber = tvEpisodeNumber;
    this.tvPlot = tvPlot;
    this.tvTitle = tvTitle;
    this.viewBackground = viewBackground;
  }

  @Override
  public @NonNull ConstraintLayout getRoot() {
    return rootView;
  }
}
