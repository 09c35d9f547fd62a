package com.tv.qsmart.screen.movie_player;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of MoviePlayerActivity, installed in the Activity component.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = MoviePlayerActivity.class)
@GeneratedEntryPoint
public interface MoviePlayerActivity_GeneratedInjector {
    void injectMoviePlayerActivity(MoviePlayerActivity moviePlayerActivity);
}
