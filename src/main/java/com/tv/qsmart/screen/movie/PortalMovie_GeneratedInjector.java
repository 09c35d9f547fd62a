package com.tv.qsmart.screen.movie;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of PortalMovie, installed in the Fragment component.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = PortalMovie.class)
@GeneratedEntryPoint
public interface PortalMovie_GeneratedInjector {
    void injectPortalMovie(PortalMovie portalMovie);
}
