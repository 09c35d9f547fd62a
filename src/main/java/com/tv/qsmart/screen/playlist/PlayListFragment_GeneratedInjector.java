package com.tv.qsmart.screen.playlist;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of PlayListFragment, installed in the Fragment component.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = PlayListFragment.class)
@GeneratedEntryPoint
public interface PlayListFragment_GeneratedInjector {
    void injectPlayListFragment(PlayListFragment playListFragment);
}
