package app.data.cache;

import com.tv.qsmart.screen.season.EpisodeActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of EpisodeActivity, installed in the Activity component.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = EpisodeActivity.class)
@GeneratedEntryPoint
public interface CacheReader {
    void injectEpisodeActivity(EpisodeActivity episodeActivity);
}
