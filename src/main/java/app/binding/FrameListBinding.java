/*
 * Holds final references to a title, two RecyclerView lists and a background image, all passed in
 * by the caller. There is no inflate method, so whoever constructs it must already have found
 * these views.
 */
package app.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class FrameListBinding {
  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView leftList;

  @NonNull
  public final RecyclerView rightList;

  @NonNull
  public final ImageView background;

  public FrameListBinding(@NonNull FrameLayout rootView, @NonNull TextView title,
      @NonNull RecyclerView leftList, @NonNull RecyclerView rightList,
      @NonNull ImageView background) {
    this.title = title;
    this.leftList = leftList;
    this.rightList = rightList;
    this.background = background;
  }
}
