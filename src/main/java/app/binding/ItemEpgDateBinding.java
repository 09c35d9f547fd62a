package app.binding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds the views of one item_epg_date row (day name and date) of the EPG dialog's date list.
 */
public final class ItemEpgDateBinding {

  public final @NonNull ConstraintLayout rootView;

  public final @NonNull AppCompatTextView dateTxt;

  public final @NonNull AppCompatTextView dayNameTxt;

  public ItemEpgDateBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView dateTxt,
      @NonNull AppCompatTextView dayNameTxt) {
    this.rootView = rootView;
    this.dateTxt = dateTxt;
    this.dayNameTxt = dayNameTxt;
  }

  public @NonNull ConstraintLayout getRoot() {
    return rootView;
  }
}
