package com.tv.qsmart.screen.series;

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
public interface PortalSeries_GeneratedInjector {
    void injectPortalSeries(PortalSeries portalSeries);
}
