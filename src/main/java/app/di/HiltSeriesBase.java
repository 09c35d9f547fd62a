package app.di;

import app.series.listener.BaseSeriesFragment;

import com.tv.qsmart.screen.series.Series;
import com.tv.qsmart.screen.series.Series_GeneratedInjector;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of Series: wraps its context for the fragment component and injects Series once, on
 * attach (BaseSeriesFragment stands on HiltFragmentBase).
 */
public abstract class HiltSeriesBase extends BaseSeriesFragment {
    @Override
    protected void inject() {
        ((Series_GeneratedInjector) generatedComponent()).injectSeries(UnsafeCasts.<Series>unsafeCast(this));
    }
}
