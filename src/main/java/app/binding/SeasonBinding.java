/*
 * Inflates activity_season and gathers its poster, profile, season and episode views into one
 * object. inflate first casts the root, then checks each required ID under it in a fixed order. It
 * throws, naming the first ID that is absent; otherwise it passes the found views positionally to
 * the constructor. getRoot returns the root ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import util.ViewLookup;

import com.tv.qsmart.R;

public final class SeasonBinding {

  public final @NonNull ConstraintLayout rootView;

  public final @NonNull AppCompatImageView ivProfileIcon;

  public final @NonNull ShapeableImageView ivSeriesPoster;

  public final @NonNull RecyclerView rvEpisode;

  public final @NonNull RecyclerView rvSeason;

  public final @NonNull AppCompatTextView tvProfileName;

  public final @NonNull TextView tvSeasonNumberDisplay;

  public final @NonNull TextView tvSeriesGenre;

  public final @NonNull TextView tvSeriesTitle;

  public final @NonNull TextView tvSeriesYear;

  public final @NonNull TextView tvTotalEpisodesDisplay;

  /**
   * Positional assignment only. rvEpisode and rvSeason share a type, as do the five TextViews, so
   * swapped arguments compile and silently bind the wrong views.
   */
  public SeasonBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivProfileIcon, @NonNull ShapeableImageView ivSeriesPoster,
      @NonNull RecyclerView rvEpisode, @NonNull RecyclerView rvSeason,
      @NonNull AppCompatTextView tvProfileName, @NonNull TextView tvSeasonNumberDisplay,
      @NonNull TextView tvSeriesGenre, @NonNull TextView tvSeriesTitle,
      @NonNull TextView tvSeriesYear, @NonNull TextView tvTotalEpisodesDisplay) {
    this.rootView = rootView;
    this.ivProfileIcon = ivProfileIcon;
    this.ivSeriesPoster = ivSeriesPoster;
    this.rvEpisode = rvEpisode;
    this.rvSeason = rvSeason;
    this.tvProfileName = tvProfileName;
    this.tvSeasonNumberDisplay = tvSeasonNumberDisplay;
    this.tvSeriesGenre = tvSeriesGenre;
    this.tvSeriesTitle = tvSeriesTitle;
    this.tvSeriesYear = tvSeriesYear;
    this.tvTotalEpisodesDisplay = tvTotalEpisodesDisplay;
  }

  /**
   * With a null parent and attachToRoot false, the inflated root is returned without a parent.
   */
  public static @NonNull SeasonBinding inflate(@NonNull LayoutInflater inflater) {
    View rootView = inflater.inflate(R.layout.activity_season, null, false);
    // The root is cast before any lookup. A layout whose root is not a ConstraintLayout therefore
    // fails here with ClassCastException, ahead of every missing-view check.
    ConstraintLayout rootLayout = (ConstraintLayout) rootView;
    int id;
    // id tracks the current lookup, so the throw below names the view that was missing.
    missingId: {
      // guideline5, left_arrow, season_info_container and series_info_container must be present
      // for inflation to succeed, but the binding keeps no field for them.
      id = R.id.guideline5;
      Guideline guideline5 = (Guideline) ViewLookup.findChildViewById(id, rootView);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.iv_profile_icon;
      AppCompatImageView ivProfileIcon =
          (AppCompatImageView) ViewLookup.findChildViewById(id, rootView);
      if (ivProfileIcon == null) {
        break missingId;
      }

      id = R.id.iv_series_poster;
      // The cast requires the view under this ID to be a Material ShapeableImageView; a plain
      // ImageView there throws ClassCastException before the null test.
      ShapeableImageView ivSeriesPoster =
          (ShapeableImageView) ViewLookup.findChildViewById(id, rootView);
      if (ivSeriesPoster == null) {
        break missingId;
      }

      id = R.id.left_arrow;
      ImageView leftArrow = (ImageView) ViewLookup.findChildViewById(id, rootView);
      if (leftArrow == null) {
        break missingId;
      }

      id = R.id.rv_episode;
      RecyclerView rvEpisode = (RecyclerView) ViewLookup.findChildViewById(id, rootView);
      if (rvEpisode == null) {
        break missingId;
      }

      id = R.id.rv_season;
      RecyclerView rvSeason = (RecyclerView) ViewLookup.findChildViewById(id, rootView);
      if (rvSeason == null) {
        break missingId;
      }

      id = R.id.season_info_container;
      LinearLayout seasonInfoContainer = (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (seasonInfoContainer == null) {
        break missingId;
      }

      id = R.id.series_info_container;
      LinearLayout seriesInfoContainer = (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (seriesInfoContainer == null) {
        break missingId;
      }

      id = R.id.tv_profile_name;
      AppCompatTextView tvProfileName =
          (AppCompatTextView) ViewLookup.findChildViewById(id, rootView);
      if (tvProfileName == null) {
        break missingId;
      }

      id = R.id.tv_season_number_display;
      TextView tvSeasonNumberDisplay = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvSeasonNumberDisplay == null) {
        break missingId;
      }

      // R.id names mirror the layout IDs as written, so these three use camelCase while the IDs
      // around them use underscores.
      id = R.id.tvSeriesGenre;
      TextView tvSeriesGenre = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvSeriesGenre == null) {
        break missingId;
      }

      id = R.id.tvSeriesTitle;
      TextView tvSeriesTitle = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvSeriesTitle == null) {
        break missingId;
      }

      id = R.id.tvSeriesYear;
      TextView tvSeriesYear = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvSeriesYear == null) {
        break missingId;
      }

      id = R.id.tv_total_episodes_display;
      TextView tvTotalEpisodesDisplay = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvTotalEpisodesDisplay == null) {
        break missingId;
      }

      // Receives rootLayout, the cast already made before the lookups, so the root is not cast a
      // second time here.
      return new SeasonBinding(rootLayout, ivProfileIcon, ivSeriesPoster, rvEpisode,
          rvSeason, tvProfileName, tvSeasonNumberDisplay, tvSeriesGenre, tvSeriesTitle,
          tvSeriesYear, tvTotalEpisodesDisplay);
    }
    // Reached only through a break. For example, if rv_season is absent, the message carries its
    // full resource name ending in id/rv_season.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the root stored at construction.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
