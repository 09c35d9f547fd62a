package com.tv.qsmart.screen.series;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of Series, installed in the Fragment component.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = Series.class)
@GeneratedEntryPoint
public interface Series_GeneratedInjector {
    void injectSeries(Series series);
}
