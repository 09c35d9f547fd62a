/*
 * Wraps one caller-supplied RelativeLayout in a final field, with no inflation or lookup.
 */
package app.binding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

public final class SingleViewBinding {
  @NonNull
  public final RelativeLayout layout;

  public SingleViewBinding(@NonNull RelativeLayout layout) {
    this.layout = layout;
  }
}
