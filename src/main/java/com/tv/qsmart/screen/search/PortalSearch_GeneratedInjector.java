package com.tv.qsmart.screen.search;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of PortalSearch, installed in the Fragment component.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = PortalSearch.class)
@GeneratedEntryPoint
public interface PortalSearch_GeneratedInjector {
    void injectPortalSearch(PortalSearch portalSearch);
}
