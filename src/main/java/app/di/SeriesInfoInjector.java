package app.di;

import callback.Injectable;

import com.tv.qsmart.screen.seriesinfo.SeriesInfo;

import dagger.hilt.internal.UnsafeCasts;

public final class SeriesInfoInjector implements Injectable {
    public final HiltSeriesActivityBase activity;

    public SeriesInfoInjector(HiltSeriesActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public final void inject() {
        // The activity's flag limits injection to one run per activity instance.
        if (!this.activity.injected) {
            this.activity.injected = true;
            ((SeriesInfoEntryPoint) this.activity.generatedComponent()).inject((SeriesInfo) UnsafeCasts.unsafeCast(this.activity));
        }
    }
}
