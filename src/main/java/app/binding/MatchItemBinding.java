package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Holds the views of one item_game_day_match card. MatchAdapter looks the views up itself and
 * passes them to the constructor.
 */
public final class MatchItemBinding {

  public final @NonNull View accent;

  public final @NonNull ImageView ivAway;

  public final @NonNull ImageView ivHome;

  public final @NonNull FrameLayout rootView;

  public final @NonNull TextView tvAway;

  public final @NonNull TextView tvHome;

  public final @NonNull TextView tvLeague;

  public final @NonNull TextView tvLive;

  public final @NonNull TextView tvSport;

  public final @NonNull TextView tvTime;

  public final @NonNull TextView tvVs;

  public MatchItemBinding(@NonNull View accent, @NonNull ImageView ivAway,
      @NonNull ImageView ivHome, @NonNull FrameLayout rootView, @NonNull TextView tvAway,
      @NonNull TextView tvHome, @NonNull TextView tvLeague, @NonNull TextView tvLive,
      @NonNull TextView tvSport, @NonNull TextView tvTime, @NonNull TextView tvVs) {
    this.accent = accent;
    this.ivAway = ivAway;
    this.ivHome = ivHome;
    this.rootView = rootView;
    this.tvAway = tvAway;
    this.tvHome = tvHome;
    this.tvLeague = tvLeague;
    this.tvLive = tvLive;
    this.tvSport = tvSport;
    this.tvTime = tvTime;
    this.tvVs = tvVs;
  }

  public @NonNull FrameLayout getRoot() {
    return rootView;
  }
}
