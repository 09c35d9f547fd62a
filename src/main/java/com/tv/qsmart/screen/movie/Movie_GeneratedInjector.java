package com.tv.qsmart.screen.movie;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of Movie, installed in the Fragment component.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = Movie.class)
@GeneratedEntryPoint
public interface Movie_GeneratedInjector {
    void injectMovie(Movie movie);
}
