package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Holds the views of one item_profile card. ProfileAdapter looks the views up itself and passes
 * them to the constructor.
 */
public final class ProfileItemBinding {

  public final @NonNull LinearLayout rootView;

  public final @NonNull LinearLayout containerProfile;

  public final @NonNull ImageView ivActiveCheck;

  public final @NonNull ImageView ivIcon;

  public final @NonNull ImageView ivInfo;

  public final @NonNull ImageView ivRefresh;

  public final @NonNull TextView tvProfileName;

  public ProfileItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout containerProfile,
      @NonNull ImageView ivActiveCheck, @NonNull ImageView ivIcon, @NonNull ImageView ivInfo,
      @NonNull ImageView ivRefresh, @NonNull TextView tvProfileName) {
    this.rootView = rootView;
    this.containerProfile = containerProfile;
    this.ivActiveCheck = ivActiveCheck;
    this.ivIcon = ivIcon;
    this.ivInfo = ivInfo;
    this.ivRefresh = ivRefresh;
    this.tvProfileName = tvProfileName;
  }

  public @NonNull LinearLayout getRoot() {
    return rootView;
  }
}
