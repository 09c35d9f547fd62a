package app.epg;

import com.tv.qsmart.screen.epgplayer.EpgPlayerActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of EpgPlayerActivity, installed in the Activity component.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = EpgPlayerActivity.class)
@GeneratedEntryPoint
public interface PlayerHost {
    void injectEpgPlayerActivity(EpgPlayerActivity epgPlayerActivity);
}
