/*
 * Inflates the epg_player layout and gathers its views into one object of final references, so
 * callers reach each widget through a field instead of repeated ID lookups. The static inflate
 * method is the entry point. It inflates the layout without a parent, checks each required ID in a
 * fixed order, and passes the views it found to the constructor, which only stores them. Twenty
 * views plus the root are exposed as fields, while seven more IDs are checked for presence but not
 * kept. getRoot hands back the root so the caller can attach it wherever the screen is shown.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import util.ViewLookup;
import com.tv.qsmart.R;

/**
 * Instances are fixed once built: every field is final and set once in the constructor, and no
 * method here reassigns them.
 */
public final class EpgPlayerBinding {
  /**
   * The inflated layout root. inflate casts the root to this type, so the layout's top element
   * must be a ConstraintLayout or inflate fails with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancelNext;

  @NonNull
  public final LinearLayout btnForward;

  @NonNull
  public final LinearLayout btnPlay;

  @NonNull
  public final LinearLayout btnPlayExternal;

  @NonNull
  public final Button btnPlayNext;

  @NonNull
  public final LinearLayout btnRewind;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final CardView layNextEvent;

  @NonNull
  public final NestedScrollView metaInfo;

  @NonNull
  public final ProgressBar pbNextTimer;

  @NonNull
  public final AppCompatSeekBar progress;

  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final RecyclerView rvEpgList;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final AppCompatToggleButton tbPlay;

  @NonNull
  public final TextView tvCountdown;

  @NonNull
  public final AppCompatTextView tvDuration;

  @NonNull
  public final AppCompatTextView tvEpgTime;

  @NonNull
  public final TextView tvNextTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  public EpgPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancelNext,
      @NonNull LinearLayout btnForward, @NonNull LinearLayout btnPlay,
      @NonNull LinearLayout btnPlayExternal, @NonNull Button btnPlayNext,
      @NonNull LinearLayout btnRewind, @NonNull AppCompatImageView icon,
      @NonNull CardView layNextEvent, @NonNull NestedScrollView metaInfo,
      @NonNull ProgressBar pbNextTimer, @NonNull AppCompatSeekBar progress,
      @NonNull RelativeLayout progressLayout, @NonNull RecyclerView rvEpgList,
      @NonNull SurfaceView surfaceView, @NonNull AppCompatToggleButton tbPlay,
      @NonNull TextView tvCountdown, @NonNull AppCompatTextView tvDuration,
      @NonNull AppCompatTextView tvEpgTime, @NonNull TextView tvNextTitle,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnCancelNext = btnCancelNext;
    this.btnForward = btnForward;
    this.btnPlay = btnPlay;
    this.btnPlayExternal = btnPlayExternal;
    this.btnPlayNext = btnPlayNext;
    this.btnRewind = btnRewind;
    this.icon = icon;
    this.layNextEvent = layNextEvent;
    this.metaInfo = metaInfo;
    this.pbNextTimer = pbNextTimer;
    this.progress = progress;
    this.progressLayout = progressLayout;
    this.rvEpgList = rvEpgList;
    this.surfaceView = surfaceView;
    this.tbPlay = tbPlay;
    this.tvCountdown = tvCountdown;
    this.tvDuration = tvDuration;
    this.tvEpgTime = tvEpgTime;
    this.tvNextTitle = tvNextTitle;
    this.tvTitle = tvTitle;
  }

  /**
   * Builds a binding from a fresh inflation of R.layout.epg_player. The result is never null or
   * partial: either every required ID resolves and a binding is returned, or a
   * NullPointerException names the first ID that did not resolve.
   */
  @NonNull
  public static EpgPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false leaves the root detached, and layout_ attributes on
    // the root element take effect only once the caller adds it to a parent.
    View rootView = inflater.inflate(R.layout.epg_player, null, false);
    // Each required view is looked up in turn; the first missing one is reported below.
    int id;
    // The labeled block lets any failed lookup jump past the return straight to the throw after
    // the block. id is written before each lookup, so after a break it still holds the ID that
    // failed. For example, if btn_play is absent, every later lookup is skipped and id equals
    // R.id.btn_play when the message is built.
    missingId: {
      id = R.id.banner_container;
      // The layout must contain this ID even though no field keeps it; a null result here ends the
      // sequence and inflate throws.
      ConstraintLayout bannerContainer = (ConstraintLayout) ViewLookup.findChildView(R.id.banner_container, rootView);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btn_cancel_next;
      Button btnCancelNext = (Button) ViewLookup.findChildView(R.id.btn_cancel_next, rootView);
      if (btnCancelNext == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      LinearLayout btnForward = (LinearLayout) ViewLookup.findChildView(R.id.btn_forward, rootView);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_play;
      LinearLayout btnPlay = (LinearLayout) ViewLookup.findChildView(R.id.btn_play, rootView);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_play_external;
      LinearLayout btnPlayExternal = (LinearLayout) ViewLookup.findChildView(R.id.btn_play_external, rootView);
      if (btnPlayExternal == null) {
        break missingId;
      }

      id = R.id.btn_play_next;
      Button btnPlayNext = (Button) ViewLookup.findChildView(R.id.btn_play_next, rootView);
      if (btnPlayNext == null) {
        break missingId;
      }

      id = R.id.btn_rewind;
      LinearLayout btnRewind = (LinearLayout) ViewLookup.findChildView(R.id.btn_rewind, rootView);
      if (btnRewind == null) {
        break missingId;
      }

      // The root is cast here, between lookups, so a root of another type throws
      // ClassCastException before the remaining IDs are checked. The cast result is what the
      // constructor receives as rootView.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.icon;
      AppCompatImageView icon = (AppCompatImageView) ViewLookup.findChildView(R.id.icon, rootView);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon1;
      // This is a separate ID from icon and is cast to CardView; it is only checked, while the
      // icon field holds the AppCompatImageView found under R.id.icon.
      CardView icon1 = (CardView) ViewLookup.findChildView(R.id.icon1, rootView);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.lay_next_event;
      CardView layNextEvent = (CardView) ViewLookup.findChildView(R.id.lay_next_event, rootView);
      if (layNextEvent == null) {
        break missingId;
      }

      id = R.id.meta_info;
      NestedScrollView metaInfo = (NestedScrollView) ViewLookup.findChildView(R.id.meta_info, rootView);
      if (metaInfo == null) {
        break missingId;
      }

      id = R.id.pb_next_timer;
      ProgressBar pbNextTimer = (ProgressBar) ViewLookup.findChildView(R.id.pb_next_timer, rootView);
      if (pbNextTimer == null) {
        break missingId;
      }

      id = R.id.playError;
      AppCompatTextView playError = (AppCompatTextView) ViewLookup.findChildView(R.id.playError, rootView);
      if (playError == null) {
        break missingId;
      }

      id = R.id.player_view;
      // A PlayerView must exist under this ID for inflate to succeed, though the binding keeps
      // surface_view as a field and not this view.
      PlayerView playerView = (PlayerView) ViewLookup.findChildView(R.id.player_view, rootView);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progress;
      AppCompatSeekBar progress = (AppCompatSeekBar) ViewLookup.findChildView(R.id.progress, rootView);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      RelativeLayout progressLayout = (RelativeLayout) ViewLookup.findChildView(R.id.progress_layout, rootView);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.rv_epg_list;
      RecyclerView rvEpgList = (RecyclerView) ViewLookup.findChildView(R.id.rv_epg_list, rootView);
      if (rvEpgList == null) {
        break missingId;
      }

      id = R.id.surface_view;
      SurfaceView surfaceView = (SurfaceView) ViewLookup.findChildView(R.id.surface_view, rootView);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.tb_fastfor;
      // tb_fastfor and tb_rewind are looked up on either side of tb_play, but only tb_play becomes
      // a field; the other two only have to be present.
      AppCompatToggleButton tbFastfor = (AppCompatToggleButton) ViewLookup.findChildView(R.id.tb_fastfor, rootView);
      if (tbFastfor == null) {
        break missingId;
      }

      id = R.id.tb_play;
      AppCompatToggleButton tbPlay = (AppCompatToggleButton) ViewLookup.findChildView(R.id.tb_play, rootView);
      if (tbPlay == null) {
        break missingId;
      }

      id = R.id.tb_rewind;
      AppCompatToggleButton tbRewind = (AppCompatToggleButton) ViewLookup.findChildView(R.id.tb_rewind, rootView);
      if (tbRewind == null) {
        break missingId;
      }

      id = R.id.tv_countdown;
      TextView tvCountdown = (TextView) ViewLookup.findChildView(R.id.tv_countdown, rootView);
      if (tvCountdown == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      AppCompatTextView tvDuration = (AppCompatTextView) ViewLookup.findChildView(R.id.tv_duration, rootView);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_epg_time;
      AppCompatTextView tvEpgTime = (AppCompatTextView) ViewLookup.findChildView(R.id.tv_epg_time, rootView);
      if (tvEpgTime == null) {
        break missingId;
      }

      id = R.id.tv_next_title;
      TextView tvNextTitle = (TextView) ViewLookup.findChildView(R.id.tv_next_title, rootView);
      if (tvNextTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = (AppCompatTextView) ViewLookup.findChildView(R.id.tvTitle, rootView);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view;
      // This lookup has no cast, so any view type under this ID passes the check.
      View view = ViewLookup.findChildView(R.id.view, rootView);
      if (view == null) {
        break missingId;
      }

      // Reached only when all twenty-seven lookups above returned non-null. The arguments follow
      // the constructor's parameter order, not the lookup order, with root in first place.
      return new EpgPlayerBinding(root, btnCancelNext, btnForward, btnPlay,
          btnPlayExternal, btnPlayNext, btnRewind, icon, layNextEvent, metaInfo, pbNextTimer,
          progress, progressLayout, rvEpgList, surfaceView, tbPlay, tvCountdown, tvDuration,
          tvEpgTime, tvNextTitle, tvTitle);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so in the
    // btn_play example the message ends in id/btn_play rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, guarantees callers never receive a binding with
    // an empty field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public final ConstraintLayout getRoot() {
    return rootView;
  }
}
