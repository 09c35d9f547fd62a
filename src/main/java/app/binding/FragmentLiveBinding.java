/*
 * Inflates the live-channel screen layout and exposes twenty typed final fields, the root plus
 * nineteen child views. inflate walks thirty-seven required lookups through ViewLookup in a fixed
 * order, each nested inside the previous success. It throws as soon as one returns null, naming
 * that view's resource in the message. Eighteen of the looked-up views, among them guidelines, the
 * clock, some labels and the black video background, only have to exist and are not stored. The
 * single-argument inflate delegates with no parent, and getRoot returns the inflated root for the
 * caller to attach.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;

import util.ViewLookup;

/**
 * This binding has one layout and one constructor, so each field maps to exactly one view id.
 * Every field is final and assigned once.
 */
public final class FragmentLiveBinding {
    /**
     * The inflated root, cast to ConstraintLayout inside inflate after the first four lookups
     * succeed.
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Filled from epgList and typed as a RecyclerView; the cast in inflate throws
     * ClassCastException if the layout puts another view type under that id.
     */
    @NonNull
    public final RecyclerView epgList;

    @NonNull
    public final AppCompatImageView ivProfileIcon;

    /**
     * Filled from layout_empty_favorites; the field name does not follow the id spelling, so
     * search by id when changing the layout.
     */
    @NonNull
    public final LinearLayout emptyFavoritesLayout;

    /**
     * Filled from layout_locked_category.
     */
    @NonNull
    public final LinearLayout lockedCategoryLayout;

    /**
     * Filled from layout_unlocking_category.
     */
    @NonNull
    public final LinearLayout unlockingCategoryLayout;

    /**
     * Filled from lv_category, an id name that CategoryListBinding also looks up in its own
     * layouts.
     */
    @NonNull
    public final RecyclerView lvCategory;

    /**
     * Filled from lv_stream.
     */
    @NonNull
    public final RecyclerView lvStream;

    /**
     * Filled from playError, looked up as an AppCompatTextView.
     */
    @NonNull
    public final AppCompatTextView playError;

    /**
     * Filled from player_view as a media3 PlayerView.
     */
    @NonNull
    public final PlayerView playerView;

    /**
     * Filled from the id progress, a ProgressBar. The SpinKitView under progress_bar is a separate
     * view that is only checked for presence and not stored.
     */
    @NonNull
    public final ProgressBar progress;

    /**
     * Filled from surface_view. The layout also holds player_view, and both are required.
     */
    @NonNull
    public final SurfaceView surfaceView;

    /**
     * Filled from text_title. It is a different view from tvTitle, which comes from tv_title,
     * although both are AppCompatTextView.
     */
    @NonNull
    public final AppCompatTextView textTitle;

    /**
     * Filled from tv_channel_name_overlay, looked up as a plain TextView.
     */
    @NonNull
    public final TextView tvChannelNameOverlay;

    /**
     * Filled from tv_dec.
     */
    @NonNull
    public final AppCompatTextView tvDec;

    /**
     * Filled from tv_end_timer; its counterpart tvStartTimer comes from tv_start_timer.
     */
    @NonNull
    public final AppCompatTextView tvEndTimer;

    /**
     * Filled from tv_profile_name.
     */
    @NonNull
    public final AppCompatTextView tvProfileName;

    @NonNull
    public final AppCompatTextView tvStartTimer;

    /**
     * Filled from tv_title; see textTitle for the similarly named view.
     */
    @NonNull
    public final AppCompatTextView tvTitle;

    /**
     * Filled from tvTotalChannels, looked up as a plain TextView.
     */
    @NonNull
    public final TextView tvTotalChannels;

    /**
     * Parameter order matches the field declaration order, and inflate passes its arguments in
     * that order. Ten parameters share the type AppCompatTextView, so swapping two of them still
     * compiles but binds the wrong views. Keep this list and the call in inflate in step.
     */
    public FragmentLiveBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView epgList,
            @NonNull AppCompatImageView ivProfileIcon, @NonNull LinearLayout emptyFavoritesLayout,
            @NonNull LinearLayout lockedCategoryLayout, @NonNull LinearLayout unlockingCategoryLayout,
            @NonNull RecyclerView lvCategory, @NonNull RecyclerView lvStream,
            @NonNull AppCompatTextView playError, @NonNull PlayerView playerView, @NonNull ProgressBar progress,
            @NonNull SurfaceView surfaceView, @NonNull AppCompatTextView textTitle,
            @NonNull TextView tvChannelNameOverlay, @NonNull AppCompatTextView tvDec,
            @NonNull AppCompatTextView tvEndTimer, @NonNull AppCompatTextView tvProfileName,
            @NonNull AppCompatTextView tvStartTimer, @NonNull AppCompatTextView tvTitle,
            @NonNull TextView tvTotalChannels) {
        this.rootView = rootView;
        this.epgList = epgList;
        this.ivProfileIcon = ivProfileIcon;
        this.emptyFavoritesLayout = emptyFavoritesLayout;
        this.lockedCategoryLayout = lockedCategoryLayout;
        this.unlockingCategoryLayout = unlockingCategoryLayout;
        this.lvCategory = lvCategory;
        this.lvStream = lvStream;
        this.playError = playError;
        this.playerView = playerView;
        this.progress = progress;
        this.surfaceView = surfaceView;
        this.textTitle = textTitle;
        this.tvChannelNameOverlay = tvChannelNameOverlay;
        this.tvDec = tvDec;
        this.tvEndTimer = tvEndTimer;
        this.tvProfileName = tvProfileName;
        this.tvStartTimer = tvStartTimer;
        this.tvTitle = tvTitle;
        this.tvTotalChannels = tvTotalChannels;
    }

    @NonNull
    public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // attachToRoot is false, so a given parent only supplies layout parameters for the root;
        // the root is not added to it. The caller must attach getRoot() itself.
        View rootView = inflater.inflate(com.tv.qsmart.R.layout.fragment_live, parent, false);
        // Tracks the view currently being looked up, for the error message
        int id = com.tv.qsmart.R.id.bottomContainer;
        // bottomContainer is required but not stored. Like every lookup here, the cast throws
        // ClassCastException rather than the missing-view exception if the found view has a
        // different type.
        ConstraintLayout constraintLayout1 = (ConstraintLayout) ViewLookup.findChildView(com.tv.qsmart.R.id.bottomContainer, rootView);
        if (constraintLayout1 != null) {
            id = com.tv.qsmart.R.id.categoryIcon;
            // categoryIcon is only checked for presence in this layout, unlike
            // CategoryListBinding, which keeps it.
            ImageView imageView = (ImageView) ViewLookup.findChildView(com.tv.qsmart.R.id.categoryIcon, rootView);
            if (imageView != null) {
                id = com.tv.qsmart.R.id.clock;
                // The TextClock under clock is required but not stored.
                TextClock textClock = (TextClock) ViewLookup.findChildView(com.tv.qsmart.R.id.clock, rootView);
                if (textClock != null) {
                    id = com.tv.qsmart.R.id.clockImg;
                    ImageView imageView2 = (ImageView) ViewLookup.findChildView(com.tv.qsmart.R.id.clockImg, rootView);
                    if (imageView2 != null) {
                        // The root cast comes after bottomContainer, categoryIcon, clock and
                        // clockImg have all been found. A missing one of those is therefore
                        // reported before a root of the wrong type would be.
                        final ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
                        id = com.tv.qsmart.R.id.epgList;
                        RecyclerView recyclerView1 = (RecyclerView) ViewLookup.findChildView(com.tv.qsmart.R.id.epgList, rootView);
                        if (recyclerView1 != null) {
                            id = com.tv.qsmart.R.id.guideline2;
                            // guideline2, guideline3 and guideline4 are required one after another
                            // as Guideline instances but are not kept.
                            Guideline guideline = (Guideline) ViewLookup.findChildView(com.tv.qsmart.R.id.guideline2, rootView);
                            if (guideline != null) {
                                id = com.tv.qsmart.R.id.guideline3;
                                Guideline guideline2 = (Guideline) ViewLookup.findChildView(com.tv.qsmart.R.id.guideline3, rootView);
                                if (guideline2 != null) {
                                    id = com.tv.qsmart.R.id.guideline4;
                                    Guideline guideline3 = (Guideline) ViewLookup.findChildView(com.tv.qsmart.R.id.guideline4, rootView);
                                    if (guideline3 != null) {
                                        id = com.tv.qsmart.R.id.iv_profile_icon;
                                        AppCompatImageView appCompatImageView1 = (AppCompatImageView) ViewLookup.findChildView(com.tv.qsmart.R.id.iv_profile_icon, rootView);
                                        if (appCompatImageView1 != null) {
                                            id = com.tv.qsmart.R.id.layout_empty_favorites;
                                            LinearLayout linearLayout1 = (LinearLayout) ViewLookup.findChildView(com.tv.qsmart.R.id.layout_empty_favorites, rootView);
                                            if (linearLayout1 != null) {
                                                id = com.tv.qsmart.R.id.layout_locked_category;
                                                LinearLayout linearLayout2 = (LinearLayout) ViewLookup.findChildView(com.tv.qsmart.R.id.layout_locked_category, rootView);
                                                if (linearLayout2 != null) {
                                                    id = com.tv.qsmart.R.id.layout_unlocking_category;
                                                    LinearLayout linearLayout3 = (LinearLayout) ViewLookup.findChildView(com.tv.qsmart.R.id.layout_unlocking_category, rootView);
                                                    if (linearLayout3 != null) {
                                                        id = com.tv.qsmart.R.id.left_arrow;
                                                        // left_arrow is only checked for presence.
                                                        ImageView imageView3 = (ImageView) ViewLookup.findChildView(com.tv.qsmart.R.id.left_arrow, rootView);
                                                        if (imageView3 != null) {
                                                            id = com.tv.qsmart.R.id.lv_category;
                                                            RecyclerView recyclerView2 = (RecyclerView) ViewLookup.findChildView(com.tv.qsmart.R.id.lv_category, rootView);
                                                            if (recyclerView2 != null) {
                                                                id = com.tv.qsmart.R.id.lv_stream;
                                                                RecyclerView recyclerView3 = (RecyclerView) ViewLookup.findChildView(com.tv.qsmart.R.id.lv_stream, rootView);
                                                                if (recyclerView3 != null) {
                                                                    id = com.tv.qsmart.R.id.menutext;
                                                                    // menutext is required as a TextView and then
                                                                    // dropped.
                                                                    TextView textView1 = (TextView) ViewLookup.findChildView(com.tv.qsmart.R.id.menutext, rootView);
                                                                    if (textView1 != null) {
                                                                        id = com.tv.qsmart.R.id.playError;
                                                                        AppCompatTextView appCompatTextView1 = (AppCompatTextView) ViewLookup.findChildView(com.tv.qsmart.R.id.playError, rootView);
                                                                        if (appCompatTextView1 != null) {
                                                                            id = com.tv.qsmart.R.id.player_view;
                                                                            PlayerView playerView = (PlayerView) ViewLookup.findChildView(com.tv.qsmart.R.id.player_view, rootView);
                                                                            if (playerView != null) {
                                                                                id = com.tv.qsmart.R.id.playlist;
                                                                                // playlist is required as an AppCompatTextView and
                                                                                // then dropped.
                                                                                AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewLookup.findChildView(com.tv.qsmart.R.id.playlist, rootView);
                                                                                if (appCompatTextView2 != null) {
                                                                                    id = com.tv.qsmart.R.id.progress;
                                                                                    // progress is the view that fills the progress
                                                                                    // field.
                                                                                    ProgressBar progressBar = (ProgressBar) ViewLookup.findChildView(com.tv.qsmart.R.id.progress, rootView);
                                                                                    if (progressBar != null) {
                                                                                        id = com.tv.qsmart.R.id.progress_bar;
                                                                                        // progress_bar is a SpinKitView and is not stored.
                                                                                        SpinKitView spinKitView = (SpinKitView) ViewLookup.findChildView(com.tv.qsmart.R.id.progress_bar, rootView);
                                                                                        if (spinKitView != null) {
                                                                                            id = com.tv.qsmart.R.id.right_info;
                                                                                            // right_info must be a ConstraintLayout; only its
                                                                                            // presence is checked.
                                                                                            ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewLookup.findChildView(com.tv.qsmart.R.id.right_info, rootView);
                                                                                            if (constraintLayout2 != null) {
                                                                                                id = com.tv.qsmart.R.id.space;
                                                                                                // The id space is cast to TextView, so the layout
                                                                                                // must put a TextView or subclass under it; it is
                                                                                                // not stored.
                                                                                                TextView textView2 = (TextView) ViewLookup.findChildView(com.tv.qsmart.R.id.space, rootView);
                                                                                                if (textView2 != null) {
                                                                                                    id = com.tv.qsmart.R.id.surface_view;
                                                                                                    // surface_view fills surfaceView; it is checked only
                                                                                                    // after every earlier view has been found.
                                                                                                    SurfaceView surfaceView = (SurfaceView) ViewLookup.findChildView(com.tv.qsmart.R.id.surface_view, rootView);
                                                                                                    if (surfaceView != null) {
                                                                                                        id = com.tv.qsmart.R.id.text_title;
                                                                                                        AppCompatTextView appCompatTextView3 = (AppCompatTextView) ViewLookup.findChildView(com.tv.qsmart.R.id.text_title, rootView);
                                                                                                        if (appCompatTextView3 != null) {
                                                                                                            id = com.tv.qsmart.R.id.tv_channel_name_overlay;
                                                                                                            TextView textView3 = (TextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tv_channel_name_overlay, rootView);
                                                                                                            if (textView3 != null) {
                                                                                                                id = com.tv.qsmart.R.id.tv_dec;
                                                                                                                AppCompatTextView appCompatTextView4 = (AppCompatTextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tv_dec, rootView);
                                                                                                                if (appCompatTextView4 != null) {
                                                                                                                    id = com.tv.qsmart.R.id.tv_end_timer;
                                                                                                                    AppCompatTextView appCompatTextView5 = (AppCompatTextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tv_end_timer, rootView);
                                                                                                                    if (appCompatTextView5 != null) {
                                                                                                                        id = com.tv.qsmart.R.id.tv_favori;
                                                                                                                        // tv_favori, tv_favorite, tv_movie and tv_series
                                                                                                                        // follow in that order as AppCompatTextView presence
                                                                                                                        // checks, and none of them is stored.
                                                                                                                        AppCompatTextView appCompatTextView6 = (AppCompatTextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tv_favori, rootView);
                                                                                                                        if (appCompatTextView6 != null) {
                                                                                                                            id = com.tv.qsmart.R.id.tv_favorite;
                                                                                                                            AppCompatTextView appCompatTextView7 = (AppCompatTextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tv_favorite, rootView);
                                                                                                                            if (appCompatTextView7 != null) {
                                                                                                                                id = com.tv.qsmart.R.id.tv_movie;
                                                                                                                                AppCompatTextView appCompatTextView8 = (AppCompatTextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tv_movie, rootView);
                                                                                                                                if (appCompatTextView8 != null) {
                                                                                                                                    id = com.tv.qsmart.R.id.tv_profile_name;
                                                                                                                                    // tv_profile_name sits between the presence-only
                                                                                                                                    // labels; its result, appCompatTextView9, is stored.
                                                                                                                                    AppCompatTextView appCompatTextView9 = (AppCompatTextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tv_profile_name, rootView);
                                                                                                                                    if (appCompatTextView9 != null) {
                                                                                                                                        id = com.tv.qsmart.R.id.tv_series;
                                                                                                                                        AppCompatTextView appCompatTextView10 = (AppCompatTextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tv_series, rootView);
                                                                                                                                        if (appCompatTextView10 != null) {
                                                                                                                                            id = com.tv.qsmart.R.id.tv_start_timer;
                                                                                                                                            AppCompatTextView appCompatTextView11 = (AppCompatTextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tv_start_timer, rootView);
                                                                                                                                            if (appCompatTextView11 != null) {
                                                                                                                                                id = com.tv.qsmart.R.id.tv_title;
                                                                                                                                                AppCompatTextView appCompatTextView12 = (AppCompatTextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tv_title, rootView);
                                                                                                                                                if (appCompatTextView12 != null) {
                                                                                                                                                    id = com.tv.qsmart.R.id.tvTotalChannels;
                                                                                                                                                    // tvTotalChannels is the last stored view looked up;
                                                                                                                                                    // only video_black_background is checked after it.
                                                                                                                                                    TextView textView4 = (TextView) ViewLookup.findChildView(com.tv.qsmart.R.id.tvTotalChannels, rootView);
                                                                                                                                                    if (textView4 != null) {
                                                                                                                                                        id = com.tv.qsmart.R.id.video_black_background;
                                                                                                                                                        // No cast here, so any View type is accepted under
                                                                                                                                                        // video_black_background. It is the final
                                                                                                                                                        // requirement, so a layout missing only this view
                                                                                                                                                        // fails after all thirty-six earlier lookups
                                                                                                                                                        // succeeded.
                                                                                                                                                        View video_black_background = ViewLookup.findChildView(com.tv.qsmart.R.id.video_black_background, rootView);
                                                                                                                                                        if (video_black_background != null) {
                                                                                                                                                            // The arguments follow the constructor's parameter
                                                                                                                                                            // order. appCompatTextView3 from text_title goes to
                                                                                                                                                            // textTitle, and appCompatTextView12 from tv_title
                                                                                                                                                            // goes to tvTitle. appCompatTextView9 and
                                                                                                                                                            // appCompatTextView11 fill tvProfileName and
                                                                                                                                                            // tvStartTimer, while appCompatTextView2, 6, 7, 8
                                                                                                                                                            // and 10 are not passed.
                                                                                                                                                            return new FragmentLiveBinding(constraintLayout, recyclerView1, appCompatImageView1, linearLayout1, linearLayout2, linearLayout3, recyclerView2, recyclerView3, appCompatTextView1, playerView, progressBar, surfaceView, appCompatTextView3, textView3, appCompatTextView4, appCompatTextView5, appCompatTextView9, appCompatTextView11, appCompatTextView12, textView4);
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
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a lookup returned null. id names the first missing view, because each
        // step assigns id before searching. For example, if guideline2 exists but guideline3 does
        // not, id equals R.id.guideline3 and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        // No partial binding is ever returned; an instance exists only when all thirty-seven views
        // were found.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Delegates with a null parent, so the root gets no layout parameters from a parent; the
     * required-view checks are the same as in the two-argument form.
     */
    @NonNull
    public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null);
    }

    /**
     * Returns the root stored by the constructor, the view the caller attaches to show the screen.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
