/*
 * Holds the views of one list-row layout together with an int type that records which layout they
 * came from. inflate builds a type 3 binding from item_live_category. The five-view constructor
 * wraps views built elsewhere as type 2 and stores each one in a field whose name may not match
 * its role. getRoot and getTitleText branch on type to choose the right field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import util.ViewLookup;

import com.tv.qsmart.R;

public final class LiveCategoryItemBinding {

  /**
   * Which layout this binding holds: 3 for item_live_category, 2 for the views passed to the
   * five-view constructor.
   */
  public final int type;

  public final @NonNull ViewGroup rootView;

  public final @NonNull View icon;

  public final @NonNull View lock;

  public final @NonNull View container;

  public final @NonNull Object textTitle;

  /**
   * Stores the views as given. type must agree with what they hold, because getTitleText casts
   * textTitle to TextView unless type is 2.
   */
  public LiveCategoryItemBinding(@NonNull ViewGroup rootView, @NonNull View icon,
      @NonNull View lock, @NonNull View container, @NonNull Object textTitle, int type) {
    this.type = type;
    this.rootView = rootView;
    this.icon = icon;
    this.lock = lock;
    this.container = container;
    this.textTitle = textTitle;
  }

  public @NonNull ViewGroup getRoot() {
    // Only type 1 is cast to ConstraintLayout. inflate sets 3 and the five-view constructor sets
    // 2, so both take the default branch.
    switch (type) {
      case 1:
        return (ConstraintLayout) rootView;
      default:
        return rootView;
    }
  }

  public @NonNull View getRootLayout() {
    return rootView;
  }

  /** The title view: text_title for item_live_category, tv_title for the EPG card. */
  public @NonNull TextView getTitleText() {
    // With type 2, textTitle holds a LinearLayout and the TextView sits in container, so the cast
    // must read container.
    if (type == 2) {
      return (TextView) container;
    }
    return (TextView) textTitle;
  }

  /**
   * Returns textTitle uncast: a text view for type 3, but the second LinearLayout for type 2.
   */
  public @NonNull Object getTitle() {
    return textTitle;
  }

  public static @NonNull LiveCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View rootView = inflater.inflate(R.layout.item_live_category, parent, false);
    int id;
    // id is set before each lookup, so after a break it names the first view not found, and the
    // throw below reports that view.
    missingId: {
      id = R.id.icon;
      AppCompatImageView icon = (AppCompatImageView) ViewLookup.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      id = R.id.lock;
      AppCompatImageView lock = (AppCompatImageView) ViewLookup.findChildViewById(id, rootView);
      if (lock == null) {
        break missingId;
      }

      // The root itself is the container, so rootView and container refer to one object.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.text_title;
      AppCompatTextView textTitle = (AppCompatTextView) ViewLookup.findChildViewById(id, rootView);
      if (textTitle == null) {
        break missingId;
      }

      return new LiveCategoryItemBinding(container, icon, lock, container, textTitle, 3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Maps views by position, not by name: firstLayout goes into icon, frame into rootView, image
   * into lock, text into container and secondLayout into textTitle.
   */
  public LiveCategoryItemBinding(LinearLayout firstLayout, FrameLayout frame, ImageView image,
      TextView text, LinearLayout secondLayout) {
    type = 2;
    icon = firstLayout;
    this.rootView = frame;
    this.lock = image;
    this.container = text;
    this.textTitle = secondLayout;
  }
}
