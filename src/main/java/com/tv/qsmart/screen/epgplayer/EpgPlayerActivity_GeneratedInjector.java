package com.tv.qsmart.screen.epgplayer;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of EpgPlayerActivity, installed in the Activity component.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = EpgPlayerActivity.class)
@GeneratedEntryPoint
public interface EpgPlayerActivity_GeneratedInjector {
    void injectEpgPlayerActivity(EpgPlayerActivity epgPlayerActivity);
}
