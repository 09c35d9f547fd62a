/*
 * Runs Hilt injection for a HiltSeriesActivityBase. It passes the activity itself, cast to
 * SeriesInfo, to the entry point taken from its generated component.
 */
package app.di;

import callback.Injectable;

import com.tv.qsmart.screen.seriesinfo.SeriesInfo;
import com.tv.qsmart.screen.seriesinfo.SeriesInfo_GeneratedInjector;

import dagger.hilt.internal.UnsafeCasts;

public final class SeriesInfoInjector implements Injectable {
    public final HiltSeriesActivityBase activity;

    public SeriesInfoInjector(HiltSeriesActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public final void inject() {
        if (!this.activity.injected) {
            // The flag flips before injecting, so repeated callbacks do nothing.
            this.activity.injected = true;
            ((SeriesInfo_GeneratedInjector) this.activity.generatedComponent()).inject((SeriesInfo) UnsafeCasts.unsafeCast(this.activity));
        }
    }
}
