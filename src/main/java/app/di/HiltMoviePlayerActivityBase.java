package app.di;

import com.tv.qsmart.screen.movie_player.MoviePlayerActivity;
import w5.NavigationHost;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of MoviePlayerActivity: owns the activity component manager and injects MoviePlayerActivity once its context is available.
 */
public abstract class HiltMoviePlayerActivityBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((NavigationHost) generatedComponent()).injectMoviePlayerActivity(UnsafeCasts.<MoviePlayerActivity>unsafeCast(this));
    }
}
