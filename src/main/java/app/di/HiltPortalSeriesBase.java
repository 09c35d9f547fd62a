package app.di;

import com.tv.qsmart.screen.series.PortalSeries;
import com.tv.qsmart.screen.series.PortalSeries_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of PortalSeries: wraps its context for the fragment component and injects PortalSeries once, on
 * attach.
 */
public abstract class HiltPortalSeriesBase extends HiltFragmentBase {
    @Override
    protected void inject() {
        ((PortalSeries_GeneratedInjector) generatedComponent()).injectPortalSeries(UnsafeCasts.<PortalSeries>unsafeCast(this));
    }
}
