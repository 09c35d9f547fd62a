package app.di;

import com.tv.qsmart.screen.movie.Movie;
import com.tv.qsmart.screen.movie.Movie_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of Movie: wraps its context for the fragment component and injects Movie once, on
 * attach.
 */
public abstract class HiltMovieBase extends HiltFragmentBase {
    @Override
    protected void inject() {
        ((Movie_GeneratedInjector) generatedComponent()).injectMovie(UnsafeCasts.<Movie>unsafeCast(this));
    }
}
