package com.tv.qsmart.screen.season;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of PortalEpisodeActivity, installed in the Activity component.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = PortalEpisodeActivity.class)
@GeneratedEntryPoint
public interface PortalEpisodeActivity_GeneratedInjector {
    void injectPortalEpisodeActivity(PortalEpisodeActivity portalEpisodeActivity);
}
