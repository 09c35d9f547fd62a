/*
 * Gathers every interface the activity-level component must satisfy: the per-activity injector
 * interfaces, the ViewModel factory entry points, the fragment and view builder entry points, and
 * GuideHost, SettingsListener and TvHost. ActivityComponentImpl extends this class, so adding an
 * injector interface here needs a matching inject method there, or the concrete class will not
 * compile. @ActivityScoped ties bindings of that scope to one instance of the component.
 */
package app.di2;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.internal.GeneratedComponent;

import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo_GeneratedInjector;
import com.tv.qsmart.screen.seriesinfo.SeriesInfo_GeneratedInjector;
import com.tv.qsmart.screen.epgplayer.EpgPlayerActivity_GeneratedInjector;
import app.ui.guide.GuideHost;
import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity_GeneratedInjector;
import com.tv.qsmart.screen.season.EpisodeActivity_GeneratedInjector;
import com.tv.qsmart.screen.season.PortalEpisodeActivity_GeneratedInjector;
import com.tv.qsmart.screen.movieinfo.MovieInfo_GeneratedInjector;
import app.movieinfo.callbacks.SettingsListener;
import com.tv.qsmart.screen.vpn.VpnSwitchActivity_GeneratedInjector;
import com.tv.qsmart.screen.main.MainActivity_GeneratedInjector;
import com.tv.qsmart.screen.movie_player.MoviePlayerActivity_GeneratedInjector;
import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity_GeneratedInjector;
import e6.TvHost;

/**
 * Because the entry point interfaces sit on this class, Hilt can cast the component to any of them
 * to fetch a builder or inject an activity.
 */
@ActivityScoped
public abstract class ActivityScopedComponent implements MainActivity_GeneratedInjector, EpgPlayerActivity_GeneratedInjector, GuideHost, FullScreenVideoActivity_GeneratedInjector, EpisodeActivity_GeneratedInjector, PortalEpisodeActivity_GeneratedInjector, VpnSwitchActivity_GeneratedInjector, MovieInfo_GeneratedInjector, SettingsListener, MoviePlayerActivity_GeneratedInjector, EpisodePlayerActivity_GeneratedInjector, PortalSeriesInfo_GeneratedInjector, SeriesInfo_GeneratedInjector, TvHost, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
}
