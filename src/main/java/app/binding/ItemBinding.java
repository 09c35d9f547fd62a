package app.binding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds the views of one item_epg_now_playing row (programme) of the EPG dialog.
 */
public final class ItemBinding {

  public final @NonNull ConstraintLayout rootView;

  public final @NonNull AppCompatTextView descriptionTxt;

  public final @NonNull AppCompatImageView icon;

  public final @NonNull AppCompatImageView iconLive;

  public final @NonNull AppCompatTextView textTitle;

  public final @NonNull AppCompatTextView time;

  public ItemBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView descriptionTxt,
      @NonNull AppCompatImageView icon, @NonNull AppCompatImageView iconLive,
      @NonNull AppCompatTextView textTitle, @NonNull AppCompatTextView time) {
    this.rootView = rootView;
    this.descriptionTxt = descriptionTxt;
    this.icon = icon;
    this.iconLive = iconLive;
    this.textTitle = textTitle;
    this.time = time;
  }

  public @NonNull ConstraintLayout getRoot() {
    return rootView;
  }
}
