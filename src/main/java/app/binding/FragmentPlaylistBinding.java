package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import util.ViewLookup;

import com.tv.qsmart.R;

/**
 * Typed references to the views of one movie card (item_movie_stream), used by the movie grid
 * adapters. The root also serves as the container whose background shows the selection.
 */
public final class FragmentPlaylistBinding {

  public final @NonNull ConstraintLayout rootView;

  public final @NonNull ConstraintLayout container;

  public final @NonNull TextView titleText;

  public final @NonNull ImageView poster;

  public final @NonNull ImageView favorite;

  public final @NonNull ProgressBar ratingBar;

  public final @NonNull TextView ratingText;

  public final @NonNull TextView newBadge;

  public FragmentPlaylistBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
      @NonNull ImageView poster, @NonNull ImageView favorite, @NonNull ProgressBar ratingBar,
      @NonNull TextView ratingText, @NonNull TextView newBadge) {
    this.rootView = rootView;
    this.container = rootView;
    this.titleText = titleText;
    this.poster = poster;
    this.favorite = favorite;
    this.ratingBar = ratingBar;
    this.ratingText = ratingText;
    this.newBadge = newBadge;
  }

  public @NonNull ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates item_movie_stream without attaching it; the parent only supplies layout params.
   * Throws NullPointerException naming the first required ID not found.
   */
  public static @NonNull FragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View rootView = inflater.inflate(R.layout.item_movie_stream, parent, false);
    int id;
    missingId: {
      id = R.id.title_text;
      TextView titleText = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.poster;
      ImageView poster = (ImageView) ViewLookup.findChildViewById(id, rootView);
      if (poster == null) {
        break missingId;
      }

      id = R.id.favorite;
      ImageView favorite = (ImageView) ViewLookup.findChildViewById(id, rootView);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.rating_bar;
      ProgressBar ratingBar = (ProgressBar) ViewLookup.findChildViewById(id, rootView);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.rating_text;
      TextView ratingText = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (ratingText == null) {
        break missingId;
      }

      id = R.id.new_badge;
      TextView newBadge = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (newBadge == null) {
        break missingId;
      }

      return new FragmentPlaylistBinding((ConstraintLayout) rootView, titleText, poster, favorite,
          ratingBar, ratingText, newBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
