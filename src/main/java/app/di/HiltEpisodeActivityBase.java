package app.di;

import com.tv.qsmart.screen.season.EpisodeActivity;
import com.tv.qsmart.screen.season.EpisodeActivity_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of EpisodeActivity: owns the activity component manager and injects EpisodeActivity once its context is available.
 */
public abstract class HiltEpisodeActivityBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((EpisodeActivity_GeneratedInjector) generatedComponent()).injectEpisodeActivity(UnsafeCasts.<EpisodeActivity>unsafeCast(this));
    }
}
