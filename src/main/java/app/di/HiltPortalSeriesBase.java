package app.di;

import com.tv.qsmart.screen.series.PortalSeries;
import n5.SeriesListener;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of PortalSeries: wraps its context for the fragment component and injects PortalSeries once, on
 * attach.
 */
public abstract class HiltPortalSeriesBase extends HiltFragmentBase {
    @Override
    protected void inject() {
        ((SeriesListener) generatedComponent()).injectPortalSeries(UnsafeCasts.<PortalSeries>unsafeCast(this));
    }
}
