package app.di;

import com.tv.qsmart.screen.season.EpisodeActivity;
import app.data.cache.CacheReader;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of EpisodeActivity: owns the activity component manager and injects EpisodeActivity once its context is available.
 */
public abstract class HiltEpisodeActivityBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((CacheReader) generatedComponent()).injectEpisodeActivity(UnsafeCasts.<EpisodeActivity>unsafeCast(this));
    }
}
