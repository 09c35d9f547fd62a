package com.tv.qsmart.screen.search;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of Search, installed in the Fragment component.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = Search.class)
@GeneratedEntryPoint
public interface Search_GeneratedInjector {
    void injectSearch(Search search);
}
