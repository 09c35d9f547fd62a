package app.di;

import com.tv.qsmart.screen.movie.PortalMovie;
import com.tv.qsmart.screen.movie.PortalMovie_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of PortalMovie: wraps its context for the fragment component and injects PortalMovie once, on
 * attach.
 */
public abstract class HiltPortalMovieBase extends HiltFragmentBase {
    @Override
    protected void inject() {
        ((PortalMovie_GeneratedInjector) generatedComponent()).injectPortalMovie(UnsafeCasts.<PortalMovie>unsafeCast(this));
    }
}
