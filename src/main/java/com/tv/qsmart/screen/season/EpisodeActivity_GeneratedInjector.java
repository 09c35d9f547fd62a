package com.tv.qsmart.screen.season;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of EpisodeActivity, installed in the Activity component.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = EpisodeActivity.class)
@GeneratedEntryPoint
public interface EpisodeActivity_GeneratedInjector {
    void injectEpisodeActivity(EpisodeActivity episodeActivity);
}
