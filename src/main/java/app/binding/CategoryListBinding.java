/*
 * Inflates one of two list screens, a movie layout or a series layout, and keeps typed references
 * to their child views so callers do not search the view tree themselves. Each static factory
 * inflates its layout without a parent and walks a fixed chain of required lookups through
 * ViewLookup. Each step is nested inside the previous step's non-null check, so the first null
 * result ends the chain and an exception names that view's resource. When every lookup succeeds,
 * the views go to a constructor. The two factories reach different constructors only through the
 * static types of their last two arguments, and both constructors fill the same fields. All fields
 * are final and set once, and getRoot gives the inflated root for the caller to attach.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import util.ViewLookup;

/**
 * One class serves both screens. lvCategory, lvStream and tvCount come from different view ids
 * depending on which factory built the instance, while every other field comes from an id that
 * both factories look up.
 */
public final class CategoryListBinding {
    /**
     * The inflated layout root, cast to ConstraintLayout by the factories; getRoot returns this
     * reference, so it is the view to hand to the host.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView categoryIcon;

    @NonNull
    public final ImageView emptyIcon;

    @NonNull
    public final LinearLayout emptyLayout;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final AppCompatImageView ivProfileIcon;

    /**
     * inflateMovie fills this from lv_category and inflateSeries from lv_series.
     */
    @NonNull
    public final RecyclerView lvCategory;

    /**
     * inflateMovie fills this from lv_movie_stream and inflateSeries from lv_series_stream.
     */
    @NonNull
    public final RecyclerView lvStream;

    @NonNull
    public final TextInputEditText search;

    @NonNull
    public final TextInputLayout searchInput;

    /**
     * Both factories look this up under shimmer_view_container, an id the two layouts share.
     */
    @NonNull
    public final ShimmerFrameLayout shimmerViewContainer;

    @NonNull
    public final TextView tvCategoryName;

    /**
     * inflateMovie fills this from tvMovieCount and inflateSeries from tvSeriesCount; both are
     * looked up as plain TextView.
     */
    @NonNull
    public final TextView tvCount;

    /**
     * Declared as TextView, while both factories look the view up and pass it as an
     * AppCompatTextView, which is a TextView subclass, so the assignment needs no cast.
     */
    @NonNull
    public final TextView tvProfileName;

    /**
     * Stores the views as given, in this parameter order.
     */
    public CategoryListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView emptyText,
            @NonNull ImageView categoryIcon, @NonNull TextView tvCategoryName,
            @NonNull AppCompatImageView ivProfileIcon, @NonNull TextView tvCount, @NonNull RecyclerView lvCategory,
            @NonNull RecyclerView lvStream, @NonNull LinearLayout emptyLayout,
            @NonNull ConstraintLayout layout, @NonNull ImageView emptyIcon, @NonNull TextInputEditText search,
            @NonNull TextInputLayout searchInput, @NonNull ShimmerFrameLayout shimmerViewContainer,
            @NonNull TextView tvProfileName) {
        // In this overload emptyText is the second parameter, unlike the other two constructors.
        // Neither factory resolves to it, because each passes an ImageView in that position and an
        // ImageView is not a TextView.
        this.rootView = rootView;
        this.emptyText = emptyText;
        this.categoryIcon = categoryIcon;
        this.tvCategoryName = tvCategoryName;
        this.ivProfileIcon = ivProfileIcon;
        this.tvCount = tvCount;
        this.lvCategory = lvCategory;
        this.lvStream = lvStream;
        this.emptyLayout = emptyLayout;
        this.emptyIcon = emptyIcon;
        this.search = search;
        this.searchInput = searchInput;
        this.shimmerViewContainer = shimmerViewContainer;
        this.tvProfileName = tvProfileName;
    }

    @NonNull
    public static CategoryListBinding inflateMovie(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, inflate returns the layout root itself,
        // detached from any hierarchy. The caller decides where to attach getRoot().
        View rootView = inflater.inflate(com.tv.qsmart.R.layout.fragment_movie, null, false);
        // Tracks the view currently being looked up, for the error message
        int id = com.tv.qsmart.R.id.categoryHeader;
        // categoryHeader must exist but is not kept in a field; a layout without it fails here
        // before any other view is checked.
        LinearLayout linearLayout1 = (LinearLayout) ViewLookup.findChildView(com.tv.qsmart.R.id.categoryHeader, rootView);
        if (linearLayout1 != null) {
            id = com.tv.qsmart.R.id.categoryIcon;
            ImageView imageView = (ImageView) ViewLookup.findChildView(com.tv.qsmart.R.id.categoryIcon, rootView);
            if (imageView != null) {
                // The cast runs only after the first two lookups succeed. It throws
                // ClassCastException, not the missing-view exception, if the layout root is not a
                // ConstraintLayout. The same reference is later passed twice to the constructor.
                final ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
                id = com.tv.qsmart.R.id.emptyIcon;
                ImageView imageView2 = (ImageView) ViewLookup.findChildView(com.tv.qsmart.R.id.emptyIcon, rootView);
                if (imageView2 != null) {
                    id = com.tv.qsmart.R.id.emptyLayout;
                    LinearLayout linearLayout2 = (LinearLayout) ViewLookup.findChildView(com.tv.qsmart.R.id.emptyLayout, rootView);
                    if (linearLayout2 != null) {
                        id = com.tv.qsmart.R.id.emptyText;
                        TextView textView1 = (TextView) ViewLookup.findChildView(com.tv.qsmart.R.id.emptyText, rootView);
                        if (textView1 != null) {
                            id = com.tv.qsmart.R.id.iv_profile_icon;
                            AppCompatImageView appCompatImageView1 = (AppCompatImageView) ViewLookup.findChildView(com.tv.qsmart.R.id.iv_profile_icon, rootView);
                            if (appCompatImageView1 != null) {
                                id = com.tv.qsmart.R.id.left_arrow;
                                // left_arrow is only checked for presence; its reference is not
                                // stored.
                                ImageView imageView3 = (ImageView) ViewLookup.findChildView(com.tv.qsmart.R.id.left_arrow, rootView);
                                if (imageView3 != null) {
                                    id = com.tv.qsmart.R.id.lv_category;
                                    // The category list id is specific to the movie layout;
                                    // inflateSeries uses lv_series here instead.
                                    RecyclerView recyclerView = (RecyclerView) ViewLookup.findChildView(com.tv.qsmart.R.id.lv_category, rootView);
                                    if (recyclerView != null) {
                                        id = com.tv.qsmart.R.id.lv_movie_stream;
                                        // This id is also specific to the movie layout; it fills
                                        // lvStream.
                                        RecyclerView recyclerView2 = (RecyclerView) ViewLookup.findChildView(com.tv.qsmart.R.id.lv_movie_stream, rootView);
                                        if (recyclerView2 != null) {
                                            id = com.tv.qsmart.R.id.search;
                                            TextInputEditText textInputEditText = (TextInputEditText) ViewLookup.findChildView(com.tv.qsmart.R.id.search, rootView);
                                            if (textInputEditText != null) {
                                                id = com.tv.qsmart.R.id.searchInput;
                                                TextInputLayout textInputLayout = (TextInputLayout) ViewLookup.findChildView(com.tv.qsmart.R.id.searchInput, rootView);
                                                if (textInputLayout != null) {
                                                    id = com.tv.qsmart.R.id.shimmer_view_container;
                                                    ShimmerFrameLayout shimmerFrameLayout = (ShimmerFrameLayout) ViewLookup.findChildView(com.tv.qsmart.R.id.shimmer_view_container, rootView);
                                                    if (shimmerFrameLayout != null) {
                                                        id = com.tv.qsmart.R.id.tvCategoryName;
                                                        TextView textView2 = (TextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tvCategoryName, rootView);
                                                        if (textView2 != null) {
                                                            id = com.tv.qsmart.R.id.tvMovieCount;
                                                            // tvMovieCount is looked up before tv_profile_name,
                                                            // while inflateSeries checks tv_profile_name before
                                                            // tvSeriesCount. So when both views are missing, the
                                                            // two factories report different ids.
                                                            TextView textView3 = (TextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tvMovieCount, rootView);
                                                            if (textView3 != null) {
                                                                id = com.tv.qsmart.R.id.tv_profile_name;
                                                                AppCompatTextView appCompatTextView1 = (AppCompatTextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tv_profile_name, rootView);
                                                                if (appCompatTextView1 != null) {
                                                                    // The overload comes from the static argument types:
                                                                    // TextView textView3 in fourteenth place and
                                                                    // AppCompatTextView in fifteenth fit only the
                                                                    // constructor ending tvCount, tvProfileName.
                                                                    // Swapping those two arguments would select the
                                                                    // other overload, which assigns the same fields.
                                                                    return new CategoryListBinding(constraintLayout, imageView, constraintLayout, imageView2, linearLayout2, textView1, appCompatImageView1, recyclerView, recyclerView2, textInputEditText, textInputLayout, shimmerFrameLayout, textView2, textView3, appCompatTextView1);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. id still holds that lookup's id, because
        // each step assigns id before searching. For example, if emptyLayout is absent, id equals
        // R.id.emptyLayout and getResourceName returns a name in the package:id/emptyLayout form.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning a partial binding means a returned instance always has all
        // of its @NonNull fields set.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static CategoryListBinding inflateSeries(@NonNull LayoutInflater inflater) {
        // Same sequence as inflateMovie, but with the series layout and its own list and count
        // ids.
        View rootView = inflater.inflate(com.tv.qsmart.R.layout.fragment_series, null, false);
        // Tracks the view currently being looked up, for the error message
        int id = com.tv.qsmart.R.id.categoryHeader;
        LinearLayout linearLayout1 = (LinearLayout) ViewLookup.findChildView(com.tv.qsmart.R.id.categoryHeader, rootView);
        if (linearLayout1 != null) {
            id = com.tv.qsmart.R.id.categoryIcon;
            ImageView imageView = (ImageView) ViewLookup.findChildView(com.tv.qsmart.R.id.categoryIcon, rootView);
            if (imageView != null) {
                final ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
                id = com.tv.qsmart.R.id.emptyIcon;
                ImageView imageView2 = (ImageView) ViewLookup.findChildView(com.tv.qsmart.R.id.emptyIcon, rootView);
                if (imageView2 != null) {
                    id = com.tv.qsmart.R.id.emptyLayout;
                    LinearLayout linearLayout2 = (LinearLayout) ViewLookup.findChildView(com.tv.qsmart.R.id.emptyLayout, rootView);
                    if (linearLayout2 != null) {
                        id = com.tv.qsmart.R.id.emptyText;
                        TextView textView1 = (TextView) ViewLookup.findChildView(com.tv.qsmart.R.id.emptyText, rootView);
                        if (textView1 != null) {
                            id = com.tv.qsmart.R.id.iv_profile_icon;
                            AppCompatImageView appCompatImageView1 = (AppCompatImageView) ViewLookup.findChildView(com.tv.qsmart.R.id.iv_profile_icon, rootView);
                            if (appCompatImageView1 != null) {
                                id = com.tv.qsmart.R.id.left_arrow;
                                ImageView imageView3 = (ImageView) ViewLookup.findChildView(com.tv.qsmart.R.id.left_arrow, rootView);
                                if (imageView3 != null) {
                                    id = com.tv.qsmart.R.id.lv_series;
                                    // The category list in the series layout lives under
                                    // lv_series, yet it fills the same lvCategory field as
                                    // lv_category does for movies.
                                    RecyclerView recyclerView = (RecyclerView) ViewLookup.findChildView(com.tv.qsmart.R.id.lv_series, rootView);
                                    if (recyclerView != null) {
                                        id = com.tv.qsmart.R.id.lv_series_stream;
                                        // lv_series_stream fills lvStream.
                                        RecyclerView recyclerView2 = (RecyclerView) ViewLookup.findChildView(com.tv.qsmart.R.id.lv_series_stream, rootView);
                                        if (recyclerView2 != null) {
                                            id = com.tv.qsmart.R.id.search;
                                            TextInputEditText textInputEditText = (TextInputEditText) ViewLookup.findChildView(com.tv.qsmart.R.id.search, rootView);
                                            if (textInputEditText != null) {
                                                id = com.tv.qsmart.R.id.searchInput;
                                                TextInputLayout textInputLayout = (TextInputLayout) ViewLookup.findChildView(com.tv.qsmart.R.id.searchInput, rootView);
                                                if (textInputLayout != null) {
                                                    id = com.tv.qsmart.R.id.shimmer_view_container;
                                                    ShimmerFrameLayout shimmerFrameLayout = (ShimmerFrameLayout) ViewLookup.findChildView(com.tv.qsmart.R.id.shimmer_view_container, rootView);
                                                    if (shimmerFrameLayout != null) {
                                                        id = com.tv.qsmart.R.id.tvCategoryName;
                                                        TextView textView2 = (TextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tvCategoryName, rootView);
                                                        if (textView2 != null) {
                                                            id = com.tv.qsmart.R.id.tv_profile_name;
                                                            // tv_profile_name is checked before the series
                                                            // count, the reverse of the order in inflateMovie.
                                                            AppCompatTextView appCompatTextView1 = (AppCompatTextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tv_profile_name, rootView);
                                                            if (appCompatTextView1 != null) {
                                                                id = com.tv.qsmart.R.id.tvSeriesCount;
                                                                TextView textView3 = (TextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tvSeriesCount, rootView);
                                                                if (textView3 != null) {
                                                                    // The arguments end with AppCompatTextView then
                                                                    // TextView, which fits only the constructor whose
                                                                    // parameters end tvProfileName, tvCount. The series
                                                                    // count still lands in tvCount.
                                                                    return new CategoryListBinding(constraintLayout, imageView, constraintLayout, imageView2, linearLayout2, textView1, appCompatImageView1, recyclerView, recyclerView2, textInputEditText, textInputLayout, shimmerFrameLayout, textView2, appCompatTextView1, textView3);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Same failure path as inflateMovie. For example, if only tvSeriesCount is missing, every
        // earlier lookup has passed, id equals R.id.tvSeriesCount, and the message names that
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * inflateMovie resolves to this overload. It differs from the next constructor only in the
     * order and types of its last two parameters, which keeps the two distinguishable to the
     * compiler.
     */
    public CategoryListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView categoryIcon,
            @NonNull ConstraintLayout layout, @NonNull ImageView emptyIcon, @NonNull LinearLayout emptyLayout,
            @NonNull TextView emptyText, @NonNull AppCompatImageView ivProfileIcon,
            @NonNull RecyclerView lvCategory, @NonNull RecyclerView lvStream,
            @NonNull TextInputEditText search, @NonNull TextInputLayout searchInput,
            @NonNull ShimmerFrameLayout shimmerViewContainer, @NonNull TextView tvCategoryName,
            @NonNull TextView tvCount, @NonNull AppCompatTextView tvProfileName) {
        this.rootView = rootView;
        this.categoryIcon = categoryIcon;
        this.emptyIcon = emptyIcon;
        this.emptyLayout = emptyLayout;
        this.emptyText = emptyText;
        this.ivProfileIcon = ivProfileIcon;
        this.lvCategory = lvCategory;
        this.lvStream = lvStream;
        this.search = search;
        this.searchInput = searchInput;
        this.shimmerViewContainer = shimmerViewContainer;
        this.tvCategoryName = tvCategoryName;
        this.tvCount = tvCount;
        this.tvProfileName = tvProfileName;
    }

    /**
     * inflateSeries resolves to this overload. tvProfileName comes before tvCount and is typed as
     * AppCompatTextView, so a TextView in fourteenth position cannot match it.
     */
    public CategoryListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView categoryIcon,
            @NonNull ConstraintLayout layout, @NonNull ImageView emptyIcon, @NonNull LinearLayout emptyLayout,
            @NonNull TextView emptyText, @NonNull AppCompatImageView ivProfileIcon,
            @NonNull RecyclerView lvCategory, @NonNull RecyclerView lvStream,
            @NonNull TextInputEditText search, @NonNull TextInputLayout searchInput,
            @NonNull ShimmerFrameLayout shimmerViewContainer, @NonNull TextView tvCategoryName,
            @NonNull AppCompatTextView tvProfileName, @NonNull TextView tvCount) {
        this.rootView = rootView;
        this.categoryIcon = categoryIcon;
        this.emptyIcon = emptyIcon;
        this.emptyLayout = emptyLayout;
        this.emptyText = emptyText;
        this.ivProfileIcon = ivProfileIcon;
        this.lvCategory = lvCategory;
        this.lvStream = lvStream;
        this.search = search;
        this.searchInput = searchInput;
        this.shimmerViewContainer = shimmerViewContainer;
        this.tvCategoryName = tvCategoryName;
        this.tvProfileName = tvProfileName;
        this.tvCount = tvCount;
    }

    /**
     * Returns the stored root, the same view the factory inflated; attaching it puts every bound
     * view on screen.
     */
    @NonNull
    public final ConstraintLayout getRoot() {
        return rootView;
    }
}
