package binding;

import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;

/** Binding of actvity_movie_player, filled by MoviePlayerActivity from the inflated layout. */
public final class MoviePlayerBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final LinearLayout btnAudioTrack;
    public final LinearLayout btnFastfor;
    public final LinearLayout btnFastrewind;
    public final LinearLayout btnPlay;
    public final LinearLayout btnPlayExternal;
    public final LinearLayout btnSubtitleTrack;
    public final AppCompatImageView icon;
    public final AppCompatImageView ivProfileIcon;
    public final ConstraintLayout metaInfo;
    public final AppCompatTextView playError;
    public final PlayerView playerView;
    public final AppCompatSeekBar progress;
    public final RelativeLayout progressLayout;
    public final SurfaceView surfaceView;
    public final AppCompatToggleButton tbPlay;
    public final AppCompatTextView tvCCBadge;
    public final AppCompatTextView tvDuration;
    public final AppCompatTextView tvProfileName;
    public final AppCompatTextView tvResolution;
    public final AppCompatTextView tvTitle;

    public MoviePlayerBinding(ConstraintLayout rootView, LinearLayout btnAudioTrack, LinearLayout btnFastfor,
            LinearLayout btnFastrewind, LinearLayout btnPlay, LinearLayout btnPlayExternal,
            LinearLayout btnSubtitleTrack, AppCompatImageView icon, AppCompatImageView ivProfileIcon,
            ConstraintLayout metaInfo, AppCompatTextView playError, PlayerView playerView,
            AppCompatSeekBar progress, RelativeLayout progressLayout, SurfaceView surfaceView,
            AppCompatToggleButton tbPlay, AppCompatTextView tvCCBadge, AppCompatTextView tvDuration,
            AppCompatTextView tvProfileName, AppCompatTextView tvResolution, AppCompatTextView tvTitle) {
        this.rootView = rootView;
        this.btnAudioTrack = btnAudioTrack;
        this.btnFastfor = btnFastfor;
        this.btnFastrewind = btnFastrewind;
        this.btnPlay = btnPlay;
        this.btnPlayExternal = btnPlayExternal;
        this.btnSubtitleTrack = btnSubtitleTrack;
        this.icon = icon;
        this.ivProfileIcon = ivProfileIcon;
        this.metaInfo = metaInfo;
        this.playError = playError;
        this.playerView = playerView;
        this.progress = progress;
        this.progressLayout = progressLayout;
        this.surfaceView = surfaceView;
        this.tbPlay = tbPlay;
        this.tvCCBadge = tvCCBadge;
        this.tvDuration = tvDuration;
        this.tvProfileName = tvProfileName;
        this.tvResolution = tvResolution;
        this.tvTitle = tvTitle;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
