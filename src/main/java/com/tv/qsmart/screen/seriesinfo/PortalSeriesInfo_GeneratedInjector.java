/*
 * Hilt entry point installed in the activity component. PortalSeriesInfoInjector casts the
 * activity's generated component to this type and calls inject.
 */
package com.tv.qsmart.screen.seriesinfo;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = PortalSeriesInfo.class)
@GeneratedEntryPoint
public interface PortalSeriesInfo_GeneratedInjector {
    void inject();
}
