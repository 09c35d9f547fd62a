package com.tv.qsmart.screen.epidsode_player;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of EpisodePlayerActivity, installed in the Activity component.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = EpisodePlayerActivity.class)
@GeneratedEntryPoint
public interface EpisodePlayerActivity_GeneratedInjector {
    void injectEpisodePlayerActivity(EpisodePlayerActivity episodePlayerActivity);
}
