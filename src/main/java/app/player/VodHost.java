package app.player;

import com.tv.qsmart.screen.movie.Movie;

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
public interface VodHost {
    void injectMovie(Movie movie);
}
