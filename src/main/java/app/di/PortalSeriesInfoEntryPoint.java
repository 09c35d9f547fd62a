package app.di;

import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Installed in the activity component, so that component can be cast to this interface.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = PortalSeriesInfo.class)
@GeneratedEntryPoint
public interface PortalSeriesInfoEntryPoint {
    void inject();
}
