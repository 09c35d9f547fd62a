/*
 * Runs Hilt injection for a HiltPortalActivityBase when its context becomes available. The
 * injection goes through the entry point cast from the activity's generated component.
 */
package app.di;

import callback.Injectable;

import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo;
import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo_GeneratedInjector;

import dagger.hilt.internal.UnsafeCasts;

public final class PortalSeriesInfoInjector implements Injectable {
    public final HiltPortalActivityBase activity;

    public PortalSeriesInfoInjector(HiltPortalActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public final void inject() {
        if (!this.activity.injected) {
            // The flag is set before injecting, so a repeated callback skips the whole block.
            this.activity.injected = true;
            // This call may create the activity's component manager lazily.
            PortalSeriesInfo_GeneratedInjector entryPoint = (PortalSeriesInfo_GeneratedInjector) this.activity.generatedComponent();
            PortalSeriesInfo portalSeriesInfo = (PortalSeriesInfo) UnsafeCasts.unsafeCast(this.activity);
            entryPoint.inject();
        }
    }
}
