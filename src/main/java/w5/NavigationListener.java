package w5;

import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of EpisodePlayerActivity, installed in the Activity component.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = EpisodePlayerActivity.class)
@GeneratedEntryPoint
public interface NavigationListener {
    void injectEpisodePlayerActivity(EpisodePlayerActivity episodePlayerActivity);
}
