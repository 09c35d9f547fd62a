package app.di;

import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity;
import app.fullvideo.SearchHost;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of FullScreenVideoActivity: owns the activity component manager and injects FullScreenVideoActivity once its context is available.
 */
public abstract class HiltFullScreenVideoActivityBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((SearchHost) generatedComponent()).injectFullScreenVideoActivity(UnsafeCasts.<FullScreenVideoActivity>unsafeCast(this));
    }
}
