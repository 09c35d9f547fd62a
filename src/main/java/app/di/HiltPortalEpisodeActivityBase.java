package app.di;

import com.tv.qsmart.screen.season.PortalEpisodeActivity;
import app.data.cache.CacheWriter;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of PortalEpisodeActivity: owns the activity component manager and injects PortalEpisodeActivity once its context is available.
 */
public abstract class HiltPortalEpisodeActivityBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((CacheWriter) generatedComponent()).injectPortalEpisodeActivity(UnsafeCasts.<PortalEpisodeActivity>unsafeCast(this));
    }
}
