package com.tv.qsmart.screen.live;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of Live, installed in the Fragment component.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = Live.class)
@GeneratedEntryPoint
public interface Live_GeneratedInjector {
    void inject(Live live);
}
