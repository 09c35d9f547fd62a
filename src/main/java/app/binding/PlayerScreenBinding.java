/*
 * Groups thirty-five view references for a player screen into final fields that the constructor
 * sets once. These include lists, text labels, progress bars, frame containers, a media3
 * PlayerView and an EpgGridView. Unlike the bindings that inflate, it has no lookup step of its
 * own: the caller locates every view and passes it in, and getRoot returns the ConstraintLayout it
 * was given.
 */
package app.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.tv.qsmart.screen.guide.EpgGridView;

/**
 * All fields are public and final, so callers read views directly. Nothing in the class reassigns
 * or checks them after construction.
 */
public final class PlayerScreenBinding {

  /**
   * getRoot returns this object unchanged; the caller decides which view fills it.
   */
  @NonNull
  public final ConstraintLayout rootView;
  @NonNull
  public final RecyclerView channelList;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final LinearLayout channelRow;

  @NonNull
  public final RecyclerView programList;

  @NonNull
  public final RecyclerView dayList;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final LinearLayout controlsRow;

  @NonNull
  public final ImageView posterImage;

  @NonNull
  public final LinearLayout infoPanel;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final FrameLayout playerContainer;

  /**
   * Typed as EpgGridView from the guide screen package, so this binding compiles only alongside
   * that class.
   */
  @NonNull
  public final EpgGridView epgGrid;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final FrameLayout overlayContainer;

  @NonNull
  public final TextView countdownText;

  @NonNull
  public final TextView nextTitleText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView ratingText;

  @NonNull
  public final TextView genreText;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final TextView castText;

  @NonNull
  public final TextView directorText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final FrameLayout errorContainer;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final FrameLayout bufferContainer;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView footerText;

  /**
   * Assigns each of the thirty-five arguments to the field of the same name, without any checks.
   * Seventeen parameters are TextViews and several more share the LinearLayout, FrameLayout,
   * RecyclerView or ProgressBar types. A caller that swaps two of them still compiles but wires
   * labels to the wrong fields, so the parameter order has to be matched exactly.
   */
  public PlayerScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView channelList, @NonNull TextView channelName,
      @NonNull LinearLayout channelRow, @NonNull RecyclerView programList,
      @NonNull RecyclerView dayList, @NonNull TextView dateLabel,
      @NonNull LinearLayout controlsRow, @NonNull ImageView posterImage,
      @NonNull LinearLayout infoPanel, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull ProgressBar loadingBar,
      @NonNull TextView errorText, @NonNull TextView timeText,
      @NonNull FrameLayout playerContainer, @NonNull EpgGridView epgGrid,
      @NonNull TextView durationText, @NonNull FrameLayout overlayContainer,
      @NonNull TextView countdownText, @NonNull TextView nextTitleText,
      @NonNull ProgressBar progressBar, @NonNull TextView ratingText,
      @NonNull TextView genreText, @NonNull LinearLayout bottomBar, @NonNull TextView castText,
      @NonNull TextView directorText, @NonNull TextView descriptionText,
      @NonNull PlayerView playerView, @NonNull FrameLayout errorContainer,
      @NonNull TextView errorMessage, @NonNull FrameLayout bufferContainer,
      @NonNull ImageView closeButton, @NonNull TextView labelText, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.channelList = channelList;
    this.channelName = channelName;
    this.channelRow = channelRow;
    this.programList = programList;
    this.dayList = dayList;
    this.dateLabel = dateLabel;
    this.controlsRow = controlsRow;
    this.posterImage = posterImage;
    this.infoPanel = infoPanel;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.loadingBar = loadingBar;
    this.errorText = errorText;
    this.timeText = timeText;
    this.playerContainer = playerContainer;
    this.epgGrid = epgGrid;
    this.durationText = durationText;
    this.overlayContainer = overlayContainer;
    this.countdownText = countdownText;
    this.nextTitleText = nextTitleText;
    this.progressBar = progressBar;
    this.ratingText = ratingText;
    this.genreText = genreText;
    this.bottomBar = bottomBar;
    this.castText = castText;
    this.directorText = directorText;
    this.descriptionText = descriptionText;
    this.playerView = playerView;
    this.errorContainer = errorContainer;
    this.errorMessage = errorMessage;
    this.bufferContainer = bufferContainer;
    this.closeButton = closeButton;
    this.labelText = labelText;
    this.footerText = footerText;
  }

  /**
   * Not declared final, unlike EpgPlayerBinding's getRoot. The class itself is final, though, so
   * it cannot be overridden either way.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
