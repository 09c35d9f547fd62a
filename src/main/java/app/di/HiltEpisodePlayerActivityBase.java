package app.di;

import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity;
import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of EpisodePlayerActivity: owns the activity component manager and injects EpisodePlayerActivity once its context is available.
 */
public abstract class HiltEpisodePlayerActivityBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((EpisodePlayerActivity_GeneratedInjector) generatedComponent()).injectEpisodePlayerActivity(UnsafeCasts.<EpisodePlayerActivity>unsafeCast(this));
    }
}
