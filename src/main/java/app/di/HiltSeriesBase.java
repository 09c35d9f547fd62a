package app.di;

import app.series.listener.BaseSeriesFragment;

import com.tv.qsmart.screen.series.Series;
import n5.SeriesHost;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of Series: wraps its context for the fragment component and injects Series once, on
 * attach (BaseSeriesFragment stands on HiltFragmentBase).
 */
public abstract class HiltSeriesBase extends BaseSeriesFragment {
    @Override
    protected void inject() {
        ((SeriesHost) generatedComponent()).injectSeries(UnsafeCasts.<Series>unsafeCast(this));
    }
}
