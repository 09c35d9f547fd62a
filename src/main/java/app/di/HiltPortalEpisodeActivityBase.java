package app.di;

import com.tv.qsmart.screen.season.PortalEpisodeActivity;
import com.tv.qsmart.screen.season.PortalEpisodeActivity_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of PortalEpisodeActivity: owns the activity component manager and injects PortalEpisodeActivity once its context is available.
 */
public abstract class HiltPortalEpisodeActivityBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((PortalEpisodeActivity_GeneratedInjector) generatedComponent()).injectPortalEpisodeActivity(UnsafeCasts.<PortalEpisodeActivity>unsafeCast(this));
    }
}
