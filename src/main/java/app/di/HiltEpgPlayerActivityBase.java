package app.di;

import com.tv.qsmart.screen.epgplayer.EpgPlayerActivity;
import com.tv.qsmart.screen.epgplayer.EpgPlayerActivity_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of EpgPlayerActivity: owns the activity component manager and injects EpgPlayerActivity once its context is available.
 */
public abstract class HiltEpgPlayerActivityBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((EpgPlayerActivity_GeneratedInjector) generatedComponent()).injectEpgPlayerActivity(UnsafeCasts.<EpgPlayerActivity>unsafeCast(this));
    }
}
