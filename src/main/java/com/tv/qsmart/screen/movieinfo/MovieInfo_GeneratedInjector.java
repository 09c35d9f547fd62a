package com.tv.qsmart.screen.movieinfo;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of MovieInfo, installed in the Activity component.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = MovieInfo.class)
@GeneratedEntryPoint
public interface MovieInfo_GeneratedInjector {
    void injectMovieInfo(MovieInfo movieInfo);
}
