package com.tv.qsmart.screen.fullvideo;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of FullScreenVideoActivity, installed in the Activity component.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = FullScreenVideoActivity.class)
@GeneratedEntryPoint
public interface FullScreenVideoActivity_GeneratedInjector {
    void injectFullScreenVideoActivity(FullScreenVideoActivity fullScreenVideoActivity);
}
