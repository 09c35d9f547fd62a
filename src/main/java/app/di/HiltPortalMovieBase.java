package app.di;

import com.tv.qsmart.screen.movie.PortalMovie;
import app.player.VodListener;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of PortalMovie: wraps its context for the fragment component and injects PortalMovie once, on
 * attach.
 */
public abstract class HiltPortalMovieBase extends HiltFragmentBase {
    @Override
    protected void inject() {
        ((VodListener) generatedComponent()).injectPortalMovie(UnsafeCasts.<PortalMovie>unsafeCast(this));
    }
}
