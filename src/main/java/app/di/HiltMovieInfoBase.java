package app.di;

import com.tv.qsmart.screen.movieinfo.MovieInfo;
import com.tv.qsmart.screen.movieinfo.MovieInfo_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of MovieInfo: owns the activity component manager and injects MovieInfo once its context is available.
 */
public abstract class HiltMovieInfoBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((MovieInfo_GeneratedInjector) generatedComponent()).injectMovieInfo(UnsafeCasts.<MovieInfo>unsafeCast(this));
    }
}
