package app.di;

import com.tv.qsmart.screen.movie_player.MoviePlayerActivity;
import com.tv.qsmart.screen.movie_player.MoviePlayerActivity_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of MoviePlayerActivity: owns the activity component manager and injects MoviePlayerActivity once its context is available.
 */
public abstract class HiltMoviePlayerActivityBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((MoviePlayerActivity_GeneratedInjector) generatedComponent()).injectMoviePlayerActivity(UnsafeCasts.<MoviePlayerActivity>unsafeCast(this));
    }
}
