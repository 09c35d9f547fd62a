/*
 * Inflates the activity_series_info layout and collects its views into final fields, failing at
 * once if the layout lacks any required ID. The static inflate method inflates without a parent
 * and resolves thirty IDs in a fixed order. On success it casts the root to ConstraintLayout and
 * hands it, with twenty-two of the found views, to the constructor, which only stores them. The
 * other eight IDs, including two guidelines, are checked for presence but not kept. getRoot
 * exposes the root so the caller can attach it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * No method here changes a field after construction, so a binding always refers to the views from
 * a single inflation.
 */
public final class SeriesInfoBinding {
  /**
   * Receives the inflated root through a cast in inflate's final statement, so the layout's top
   * element must be a ConstraintLayout. The cast runs only after every lookup has passed, so a
   * missing ID is reported before a wrong root type would be.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout browser;

  @NonNull
  public final AppCompatToggleButton btnFavourite;

  @NonNull
  public final RelativeLayout favourite;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivTitleLogo;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final TextView ratingBadge;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final RecyclerView rvCast;

  @NonNull
  public final RecyclerView rvMedia;

  @NonNull
  public final RecyclerView rvTrailers;

  /**
   * This is also a ConstraintLayout, but it is a descendant found by ID and is distinct from
   * rootView. Confusing the two compiles, because they share a type.
   */
  @NonNull
  public final ConstraintLayout scrolling;

  @NonNull
  public final LinearLayout sectionCast;

  @NonNull
  public final LinearLayout sectionMedia;

  @NonNull
  public final LinearLayout sectionTrailers;

  @NonNull
  public final LinearLayout sectionWatch;

  @NonNull
  public final AppCompatTextView tvDec;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final AppCompatTextView tvReleaseDate;

  @NonNull
  public final TextView tvRuntime;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvWatch;

  /**
   * Stores each view reference without checks. The parameter order is the contract with inflate's
   * final call. rv, rvCast, rvMedia and rvTrailers are all RecyclerViews, and the four
   * LinearLayout sections sit side by side, so a reordering compiles but sends views to the wrong
   * fields.
   */
  public SeriesInfoBinding(@NonNull ConstraintLayout rootView, @NonNull RelativeLayout browser,
      @NonNull AppCompatToggleButton btnFavourite, @NonNull RelativeLayout favourite,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivTitleLogo,
      @NonNull NestedScrollView nestedScrollView, @NonNull TextView ratingBadge,
      @NonNull RecyclerView rv, @NonNull RecyclerView rvCast, @NonNull RecyclerView rvMedia,
      @NonNull RecyclerView rvTrailers, @NonNull ConstraintLayout scrolling,
      @NonNull LinearLayout sectionCast, @NonNull LinearLayout sectionMedia,
      @NonNull LinearLayout sectionTrailers, @NonNull LinearLayout sectionWatch,
      @NonNull AppCompatTextView tvDec, @NonNull TextView tvRating,
      @NonNull AppCompatTextView tvReleaseDate, @NonNull TextView tvRuntime,
      @NonNull AppCompatTextView tvTitle, @NonNull AppCompatTextView tvWatch) {
    this.rootView = rootView;
    this.browser = browser;
    this.btnFavourite = btnFavourite;
    this.favourite = favourite;
    this.ivBack = ivBack;
    this.ivTitleLogo = ivTitleLogo;
    this.nestedScrollView = nestedScrollView;
    this.ratingBadge = ratingBadge;
    this.rv = rv;
    this.rvCast = rvCast;
    this.rvMedia = rvMedia;
    this.rvTrailers = rvTrailers;
    this.scrolling = scrolling;
    this.sectionCast = sectionCast;
    this.sectionMedia = sectionMedia;
    this.sectionTrailers = sectionTrailers;
    this.sectionWatch = sectionWatch;
    this.tvDec = tvDec;
    this.tvRating = tvRating;
    this.tvReleaseDate = tvReleaseDate;
    this.tvRuntime = tvRuntime;
    this.tvTitle = tvTitle;
    this.tvWatch = tvWatch;
  }

  /**
   * Returns a binding only when all thirty IDs resolve. Otherwise it throws a NullPointerException
   * naming the first absent ID, so the result is never null or partly filled.
   */
  @NonNull
  public static SeriesInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false leaves the root detached, and layout_ attributes on
    // the root element apply only after the caller adds it to a parent.
    View rootView = inflater.inflate(R.layout.activity_series_info, null, false);
    // Each required view is looked up in turn; the first missing one is reported below.
    int id;
    // Control leaves this block in exactly one of two ways: through the return at its end, or
    // through a break after a null lookup. Since id is written before each lookup, after a break
    // it holds the ID that failed. For example, if guideline7 is absent, id equals R.id.guideline7
    // and the lookups from guideline8 onward never run.
    missingId: {
      id = R.id.action_buttons;
      // This ID is part of the required sequence but is not passed on, so removing it from the
      // layout still makes inflate throw.
      LinearLayout actionButtons = (LinearLayout) ViewLookup.findChildView(R.id.action_buttons, rootView);
      if (actionButtons == null) {
        break missingId;
      }
      id = R.id.browser;
      RelativeLayout browser = (RelativeLayout) ViewLookup.findChildView(R.id.browser, rootView);
      if (browser == null) {
        break missingId;
      }

      id = R.id.btn_favourite;
      AppCompatToggleButton btnFavourite = (AppCompatToggleButton) ViewLookup.findChildView(R.id.btn_favourite, rootView);
      if (btnFavourite == null) {
        break missingId;
      }

      id = R.id.favourite;
      RelativeLayout favourite = (RelativeLayout) ViewLookup.findChildView(R.id.favourite, rootView);
      if (favourite == null) {
        break missingId;
      }

      id = R.id.guideline7;
      // Each found view is cast before its null check, so a view of the wrong type under this ID
      // throws ClassCastException instead of the missing-view message.
      Guideline guideline7 = (Guideline) ViewLookup.findChildView(R.id.guideline7, rootView);
      if (guideline7 == null) {
        break missingId;
      }

      id = R.id.guideline8;
      Guideline guideline8 = (Guideline) ViewLookup.findChildView(R.id.guideline8, rootView);
      if (guideline8 == null) {
        break missingId;
      }

      id = R.id.icon_serie2;
      ImageView iconSerie2 = (ImageView) ViewLookup.findChildView(R.id.icon_serie2, rootView);
      if (iconSerie2 == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = (AppCompatImageView) ViewLookup.findChildView(R.id.iv_back, rootView);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_title_logo;
      AppCompatImageView ivTitleLogo = (AppCompatImageView) ViewLookup.findChildView(R.id.iv_title_logo, rootView);
      if (ivTitleLogo == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = (NestedScrollView) ViewLookup.findChildView(R.id.nestedScrollView, rootView);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.rating_badge;
      TextView ratingBadge = (TextView) ViewLookup.findChildView(R.id.rating_badge, rootView);
      if (ratingBadge == null) {
        break missingId;
      }

      id = R.id.rating_section;
      LinearLayout ratingSection = (LinearLayout) ViewLookup.findChildView(R.id.rating_section, rootView);
      if (ratingSection == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = (RecyclerView) ViewLookup.findChildView(R.id.rv, rootView);
      if (rv == null) {
        break missingId;
      }

      id = R.id.rv_cast;
      RecyclerView rvCast = (RecyclerView) ViewLookup.findChildView(R.id.rv_cast, rootView);
      if (rvCast == null) {
        break missingId;
      }

      id = R.id.rv_media;
      RecyclerView rvMedia = (RecyclerView) ViewLookup.findChildView(R.id.rv_media, rootView);
      if (rvMedia == null) {
        break missingId;
      }

      id = R.id.rv_trailers;
      RecyclerView rvTrailers = (RecyclerView) ViewLookup.findChildView(R.id.rv_trailers, rootView);
      if (rvTrailers == null) {
        break missingId;
      }

      id = R.id.scrolling;
      ConstraintLayout scrolling = (ConstraintLayout) ViewLookup.findChildView(R.id.scrolling, rootView);
      if (scrolling == null) {
        break missingId;
      }

      id = R.id.section_cast;
      LinearLayout sectionCast = (LinearLayout) ViewLookup.findChildView(R.id.section_cast, rootView);
      if (sectionCast == null) {
        break missingId;
      }

      id = R.id.section_media;
      LinearLayout sectionMedia = (LinearLayout) ViewLookup.findChildView(R.id.section_media, rootView);
      if (sectionMedia == null) {
        break missingId;
      }

      id = R.id.section_trailers;
      LinearLayout sectionTrailers = (LinearLayout) ViewLookup.findChildView(R.id.section_trailers, rootView);
      if (sectionTrailers == null) {
        break missingId;
      }

      id = R.id.section_watch;
      LinearLayout sectionWatch = (LinearLayout) ViewLookup.findChildView(R.id.section_watch, rootView);
      if (sectionWatch == null) {
        break missingId;
      }

      id = R.id.tv_cast;
      // tv_cast, tv_media and tv_trailers are verified here but have no matching field; code that
      // needs them must find them under getRoot itself.
      AppCompatTextView tvCast = (AppCompatTextView) ViewLookup.findChildView(R.id.tv_cast, rootView);
      if (tvCast == null) {
        break missingId;
      }

      id = R.id.tv_dec;
      AppCompatTextView tvDec = (AppCompatTextView) ViewLookup.findChildView(R.id.tv_dec, rootView);
      if (tvDec == null) {
        break missingId;
      }

      id = R.id.tv_media;
      AppCompatTextView tvMedia = (AppCompatTextView) ViewLookup.findChildView(R.id.tv_media, rootView);
      if (tvMedia == null) {
        break missingId;
      }

      id = R.id.tv_rating;
      TextView tvRating = (TextView) ViewLookup.findChildView(R.id.tv_rating, rootView);
      if (tvRating == null) {
        break missingId;
      }

      id = R.id.tv_release_date;
      AppCompatTextView tvReleaseDate = (AppCompatTextView) ViewLookup.findChildView(R.id.tv_release_date, rootView);
      if (tvReleaseDate == null) {
        break missingId;
      }

      id = R.id.tv_runtime;
      TextView tvRuntime = (TextView) ViewLookup.findChildView(R.id.tv_runtime, rootView);
      if (tvRuntime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = (AppCompatTextView) ViewLookup.findChildView(R.id.tv_title, rootView);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_trailers;
      AppCompatTextView tvTrailers = (AppCompatTextView) ViewLookup.findChildView(R.id.tv_trailers, rootView);
      if (tvTrailers == null) {
        break missingId;
      }

      id = R.id.tv_watch;
      AppCompatTextView tvWatch = (AppCompatTextView) ViewLookup.findChildView(R.id.tv_watch, rootView);
      if (tvWatch == null) {
        break missingId;
      }

      // The root cast happens only here, after all thirty lookups have succeeded. The arguments
      // follow the constructor's parameter order.
      return new SeriesInfoBinding((ConstraintLayout) rootView, browser, btnFavourite, favourite,
          ivBack, ivTitleLogo, nestedScrollView, ratingBadge, rv, rvCast, rvMedia, rvTrailers,
          scrolling, sectionCast, sectionMedia, sectionTrailers, sectionWatch, tvDec, tvRating,
          tvReleaseDate, tvRuntime, tvTitle, tvWatch);
    }
    // Converts the failing numeric ID to its full resource name, so in the example above the
    // message ends in id/guideline7 rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The same exception type and message as EpgPlayerBinding, so callers see one failure form
    // from both inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
