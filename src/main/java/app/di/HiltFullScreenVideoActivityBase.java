package app.di;

import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity;
import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of FullScreenVideoActivity: owns the activity component manager and injects FullScreenVideoActivity once its context is available.
 */
public abstract class HiltFullScreenVideoActivityBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((FullScreenVideoActivity_GeneratedInjector) generatedComponent()).injectFullScreenVideoActivity(UnsafeCasts.<FullScreenVideoActivity>unsafeCast(this));
    }
}
