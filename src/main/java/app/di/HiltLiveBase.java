package app.di;

import com.tv.qsmart.screen.live.Live;
import com.tv.qsmart.screen.live.Live_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of Live: wraps its context for the fragment component and injects Live once, on
 * attach.
 */
public abstract class HiltLiveBase extends HiltFragmentBase {
    @Override
    protected void inject() {
        ((Live_GeneratedInjector) generatedComponent()).inject(UnsafeCasts.<Live>unsafeCast(this));
    }
}
