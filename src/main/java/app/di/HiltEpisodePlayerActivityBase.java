package app.di;

import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity;
import w5.NavigationListener;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of EpisodePlayerActivity: owns the activity component manager and injects EpisodePlayerActivity once its context is available.
 */
public abstract class HiltEpisodePlayerActivityBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((NavigationListener) generatedComponent()).injectEpisodePlayerActivity(UnsafeCasts.<EpisodePlayerActivity>unsafeCast(this));
    }
}
