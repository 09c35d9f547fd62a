/*
 * Inflates activity_movie_info, checks that every view the screen depends on exists, and bundles
 * the found views into one object so callers reach them through fields instead of repeated
 * lookups. inflate looks each ID up under the root in a fixed order. It stops at the first one not
 * found and throws, naming that ID; otherwise it passes the views to the constructor. Fields are
 * assigned once and never change afterwards. getRoot returns the top-level ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import util.ViewLookup;

import com.tv.qsmart.R;

public final class MovieInfoBinding {

  /**
   * The inflated layout's root. inflate casts it to ConstraintLayout, so the layout's root element
   * must stay one.
   */
  public final @NonNull ConstraintLayout rootView;

  public final @NonNull RelativeLayout browser;

  public final @NonNull AppCompatToggleButton btnFavourite;

  public final @NonNull RelativeLayout btnStartOver;

  public final @NonNull RelativeLayout favourite;

  public final @NonNull AppCompatImageView ivBack;

  public final @NonNull AppCompatImageView ivTitleLogo;

  public final @NonNull NestedScrollView nestedScrollView;

  public final @NonNull ProgressBar pbResume;

  public final @NonNull TextView ratingBadge;

  public final @NonNull LinearLayout resumeProgressLayout;

  public final @NonNull RecyclerView rv;

  public final @NonNull RecyclerView rvCast;

  public final @NonNull RecyclerView rvMedia;

  public final @NonNull RecyclerView rvTrailers;

  public final @NonNull ConstraintLayout scrolling;

  public final @NonNull LinearLayout sectionCast;

  public final @NonNull LinearLayout sectionMedia;

  public final @NonNull LinearLayout sectionTrailers;

  public final @NonNull LinearLayout sectionWatch;

  public final @NonNull TextView tvCertification;

  public final @NonNull AppCompatTextView tvDec;

  public final @NonNull TextView tvRating;

  public final @NonNull AppCompatTextView tvReleaseDate;

  public final @NonNull TextView tvResumeTime;

  public final @NonNull TextView tvRuntime;

  public final @NonNull AppCompatTextView tvTitle;

  public final @NonNull AppCompatTextView tvWatch;

  public final @NonNull TextView tvWatchText;

  public final @NonNull TextView tvGenres;

  /**
   * Assigns each argument to the field of the same name, purely by position. Many parameters share
   * a type (four RecyclerViews, four LinearLayout sections, several TextViews), so swapped
   * arguments still compile but bind the wrong views. tvGenres comes last here, although inflate
   * looks it up before tv_media.
   */
  public MovieInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout browser, @NonNull AppCompatToggleButton btnFavourite,
      @NonNull RelativeLayout btnStartOver, @NonNull RelativeLayout favourite,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivTitleLogo,
      @NonNull NestedScrollView nestedScrollView, @NonNull ProgressBar pbResume,
      @NonNull TextView ratingBadge, @NonNull LinearLayout resumeProgressLayout,
      @NonNull RecyclerView rv, @NonNull RecyclerView rvCast,
      @NonNull RecyclerView rvMedia, @NonNull RecyclerView rvTrailers,
      @NonNull ConstraintLayout scrolling, @NonNull LinearLayout sectionCast,
      @NonNull LinearLayout sectionMedia, @NonNull LinearLayout sectionTrailers,
      @NonNull LinearLayout sectionWatch, @NonNull TextView tvCertification,
      @NonNull AppCompatTextView tvDec, @NonNull TextView tvRating,
      @NonNull AppCompatTextView tvReleaseDate, @NonNull TextView tvResumeTime,
      @NonNull TextView tvRuntime, @NonNull AppCompatTextView tvTitle,
      @NonNull AppCompatTextView tvWatch, @NonNull TextView tvWatchText, @NonNull TextView tvGenres) {
    this.rootView = rootView;
    this.browser = browser;
    this.btnFavourite = btnFavourite;
    this.btnStartOver = btnStartOver;
    this.favourite = favourite;
    this.ivBack = ivBack;
    this.ivTitleLogo = ivTitleLogo;
    this.nestedScrollView = nestedScrollView;
    this.pbResume = pbResume;
    this.ratingBadge = ratingBadge;
    this.resumeProgressLayout = resumeProgressLayout;
    this.rv = rv;
    this.rvCast = rvCast;
    this.rvMedia = rvMedia;
    this.rvTrailers = rvTrailers;
    this.scrolling = scrolling;
    this.sectionCast = sectionCast;
    this.sectionMedia = sectionMedia;
    this.sectionTrailers = sectionTrailers;
    this.sectionWatch = sectionWatch;
    this.tvCertification = tvCertification;
    this.tvDec = tvDec;
    this.tvRating = tvRating;
    this.tvReleaseDate = tvReleaseDate;
    this.tvResumeTime = tvResumeTime;
    this.tvRuntime = tvRuntime;
    this.tvTitle = tvTitle;
    this.tvWatch = tvWatch;
    this.tvWatchText = tvWatchText;
    this.tvGenres = tvGenres;
  }

  /**
   * With a null parent and attachToRoot false, the returned root belongs to no parent, and
   * LayoutInflater does not build layout params for it from a parent.
   */
  public static @NonNull MovieInfoBinding inflate(@NonNull LayoutInflater inflater) {
    View rootView = inflater.inflate(R.layout.activity_movie_info, null, false);
    // id always holds the ID of the lookup in progress, so after a break it names exactly the view
    // that was missing.
    int id;
    // Any break skips the return and falls through to the throw; only a complete set of views
    // reaches the constructor.
    missingId: {
      // action_buttons must exist for inflation to succeed, although no field keeps it. The same
      // holds for both guidelines, icon_serie2, rating_section, tv_cast, tv_media and tv_trailers.
      id = R.id.action_buttons;
      // Each cast runs before the null test. A view with the right ID but the wrong class
      // therefore throws ClassCastException instead of the missing-view error.
      LinearLayout actionButtons = (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (actionButtons == null) {
        break missingId;
      }

      id = R.id.browser;
      RelativeLayout browser = (RelativeLayout) ViewLookup.findChildViewById(id, rootView);
      if (browser == null) {
        break missingId;
      }

      id = R.id.btn_favourite;
      AppCompatToggleButton btnFavourite =
          (AppCompatToggleButton) ViewLookup.findChildViewById(id, rootView);
      if (btnFavourite == null) {
        break missingId;
      }

      id = R.id.btn_start_over;
      RelativeLayout btnStartOver = (RelativeLayout) ViewLookup.findChildViewById(id, rootView);
      if (btnStartOver == null) {
        break missingId;
      }

      id = R.id.favourite;
      RelativeLayout favourite = (RelativeLayout) ViewLookup.findChildViewById(id, rootView);
      if (favourite == null) {
        break missingId;
      }

      // Guidelines are constraint helpers; here they only need to be present.
      id = R.id.guideline7;
      Guideline guideline7 = (Guideline) ViewLookup.findChildViewById(id, rootView);
      if (guideline7 == null) {
        break missingId;
      }

      id = R.id.guideline8;
      Guideline guideline8 = (Guideline) ViewLookup.findChildViewById(id, rootView);
      if (guideline8 == null) {
        break missingId;
      }

      id = R.id.icon_serie2;
      ImageView iconSerie2 = (ImageView) ViewLookup.findChildViewById(id, rootView);
      if (iconSerie2 == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = (AppCompatImageView) ViewLookup.findChildViewById(id, rootView);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_title_logo;
      AppCompatImageView ivTitleLogo =
          (AppCompatImageView) ViewLookup.findChildViewById(id, rootView);
      if (ivTitleLogo == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView =
          (NestedScrollView) ViewLookup.findChildViewById(id, rootView);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.pb_resume;
      ProgressBar pbResume = (ProgressBar) ViewLookup.findChildViewById(id, rootView);
      if (pbResume == null) {
        break missingId;
      }

      id = R.id.rating_badge;
      TextView ratingBadge = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (ratingBadge == null) {
        break missingId;
      }

      id = R.id.rating_section;
      LinearLayout ratingSection = (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (ratingSection == null) {
        break missingId;
      }

      id = R.id.resume_progress_layout;
      LinearLayout resumeProgressLayout =
          (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (resumeProgressLayout == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = (RecyclerView) ViewLookup.findChildViewById(id, rootView);
      if (rv == null) {
        break missingId;
      }

      id = R.id.rv_cast;
      RecyclerView rvCast = (RecyclerView) ViewLookup.findChildViewById(id, rootView);
      if (rvCast == null) {
        break missingId;
      }

      id = R.id.rv_media;
      RecyclerView rvMedia = (RecyclerView) ViewLookup.findChildViewById(id, rootView);
      if (rvMedia == null) {
        break missingId;
      }

      id = R.id.rv_trailers;
      RecyclerView rvTrailers = (RecyclerView) ViewLookup.findChildViewById(id, rootView);
      if (rvTrailers == null) {
        break missingId;
      }

      // scrolling is a ConstraintLayout found under the root, a different view from rootView
      // itself.
      id = R.id.scrolling;
      ConstraintLayout scrolling = (ConstraintLayout) ViewLookup.findChildViewById(id, rootView);
      if (scrolling == null) {
        break missingId;
      }

      id = R.id.section_cast;
      LinearLayout sectionCast = (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (sectionCast == null) {
        break missingId;
      }

      id = R.id.section_media;
      LinearLayout sectionMedia = (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (sectionMedia == null) {
        break missingId;
      }

      id = R.id.section_trailers;
      LinearLayout sectionTrailers = (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (sectionTrailers == null) {
        break missingId;
      }

      id = R.id.section_watch;
      LinearLayout sectionWatch = (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (sectionWatch == null) {
        break missingId;
      }

      id = R.id.tv_cast;
      AppCompatTextView tvCast = (AppCompatTextView) ViewLookup.findChildViewById(id, rootView);
      if (tvCast == null) {
        break missingId;
      }

      id = R.id.tv_certification;
      TextView tvCertification = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvCertification == null) {
        break missingId;
      }

      id = R.id.tv_dec;
      AppCompatTextView tvDec = (AppCompatTextView) ViewLookup.findChildViewById(id, rootView);
      if (tvDec == null) {
        break missingId;
      }

      // Looked up in the alphabetical run of IDs, but passed last to the constructor; keep both
      // orders in mind when editing either list.
      id = R.id.tv_genres;
      TextView tvGenres = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvGenres == null) {
        break missingId;
      }

      id = R.id.tv_media;
      AppCompatTextView tvMedia = (AppCompatTextView) ViewLookup.findChildViewById(id, rootView);
      if (tvMedia == null) {
        break missingId;
      }

      id = R.id.tv_rating;
      TextView tvRating = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvRating == null) {
        break missingId;
      }

      id = R.id.tv_release_date;
      AppCompatTextView tvReleaseDate =
          (AppCompatTextView) ViewLookup.findChildViewById(id, rootView);
      if (tvReleaseDate == null) {
        break missingId;
      }

      id = R.id.tv_resume_time;
      TextView tvResumeTime = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvResumeTime == null) {
        break missingId;
      }

      id = R.id.tv_runtime;
      TextView tvRuntime = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvRuntime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = (AppCompatTextView) ViewLookup.findChildViewById(id, rootView);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_trailers;
      AppCompatTextView tvTrailers =
          (AppCompatTextView) ViewLookup.findChildViewById(id, rootView);
      if (tvTrailers == null) {
        break missingId;
      }

      id = R.id.tv_watch;
      AppCompatTextView tvWatch = (AppCompatTextView) ViewLookup.findChildViewById(id, rootView);
      if (tvWatch == null) {
        break missingId;
      }

      id = R.id.tv_watch_text;
      TextView tvWatchText = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvWatchText == null) {
        break missingId;
      }

      // rootView is cast only here, after every lookup. If the layout's root element stops being a
      // ConstraintLayout, this throws ClassCastException even when all children were found.
      return new MovieInfoBinding((ConstraintLayout) rootView, browser, btnFavourite,
          btnStartOver, favourite, ivBack, ivTitleLogo, nestedScrollView, pbResume, ratingBadge,
          resumeProgressLayout, rv, rvCast, rvMedia, rvTrailers, scrolling, sectionCast,
          sectionMedia, sectionTrailers, sectionWatch, tvCertification, tvDec, tvRating,
          tvReleaseDate, tvResumeTime, tvRuntime, tvTitle, tvWatch, tvWatchText, tvGenres);
    }
    // Reached only through a break. For example, if rv_cast is absent, id equals R.id.rv_cast, and
    // getResourceName gives its package:type/entry name ending in id/rv_cast, which becomes the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the root stored at construction; calling it repeatedly never inflates again.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
