package app.data.cache;

import com.tv.qsmart.screen.season.PortalEpisodeActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of PortalEpisodeActivity, installed in the Activity component.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = PortalEpisodeActivity.class)
@GeneratedEntryPoint
public interface CacheWriter {
    void injectPortalEpisodeActivity(PortalEpisodeActivity portalEpisodeActivity);
}
