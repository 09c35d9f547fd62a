package n5;

import com.tv.qsmart.screen.series.PortalSeries;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of PortalSeries, installed in the Fragment component.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = PortalSeries.class)
@GeneratedEntryPoint
public interface SeriesListener {
    void injectPortalSeries(PortalSeries portalSeries);
}
