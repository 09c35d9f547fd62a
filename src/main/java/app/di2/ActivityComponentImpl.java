/*
 * Injects fields into the app's activities and creates the child builders that fragments, views
 * and ViewModels use. Each inject method reads from providers held by the shared AppComponent, so
 * the activities draw their values from application-level state. The retained component and this
 * component are handed down, so each child keeps references to its whole parent chain.
 * getHiltInternalFactoryFactory pairs the ViewModel key set with a fresh ViewModel builder, which
 * is how ViewModels hosted by an activity get constructed.
 */
package app.di2;

import com.google.common.collect.ImmutableSet;
import com.tv.qsmart.network.AppDispatchersImpl;
import com.tv.qsmart.repository.NetworkService;
import com.tv.qsmart.screen.epgplayer.EpgPlayerActivity;
import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity;
import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity;
import com.tv.qsmart.screen.main.MainActivity;
import com.tv.qsmart.screen.movie_player.MoviePlayerActivity;
import com.tv.qsmart.screen.movieinfo.MovieInfo;
import com.tv.qsmart.screen.season.EpisodeActivity;
import com.tv.qsmart.screen.season.PortalEpisodeActivity;
import com.tv.qsmart.screen.seriesinfo.SeriesInfo;
import com.tv.qsmart.screen.vpn.VpnSwitchActivity;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import java.util.Set;

public final class ActivityComponentImpl extends ActivityScopedComponent {
    /**
     * Lets child builders receive this component as their parent activity component.
     */
    public final ActivityComponentImpl activityComponent = this;
    public final ActivityRetainedComponentImpl activityRetainedComponent;
    public final AppComponent singletonComponent;

    public ActivityComponentImpl(AppComponent appComponent, ActivityRetainedComponentImpl activityRetainedComponentImpl) {
        this.singletonComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponentImpl;
    }

    @Override
    public void inject() {
    }

    @Override
    public void injectEpgPlayerActivity(EpgPlayerActivity epgPlayerActivity) {
        // The value comes from the application component, so its lifetime is governed there, not
        // by this activity component.
        epgPlayerActivity.sessionStore = this.singletonComponent.helperProvider.get();
    }

    @Override
    public void injectEpisodeActivity(EpisodeActivity episodeActivity) {
        episodeActivity.sessionPlayList = this.singletonComponent.helperProvider.get();
    }

    @Override
    public void injectEpisodePlayerActivity(EpisodePlayerActivity episodePlayerActivity) {
        episodePlayerActivity.sessionPlayList = this.singletonComponent.helperProvider.get();
    }

    @Override
    public void injectFullScreenVideoActivity(FullScreenVideoActivity fullScreenVideoActivity) {
        fullScreenVideoActivity.sessionStore = this.singletonComponent.helperProvider.get();
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
        mainActivity.sessionPlayList = this.singletonComponent.helperProvider.get();
    }

    @Override
    public void injectMoviePlayerActivity(MoviePlayerActivity moviePlayerActivity) {
        moviePlayerActivity.sessionPlayList = this.singletonComponent.helperProvider.get();
    }

    @Override
    public void injectPortalEpisodeActivity(PortalEpisodeActivity portalEpisodeActivity) {
        portalEpisodeActivity.sessionPlayList = this.singletonComponent.helperProvider.get();
        // A NetworkService is built on every injection, with a new AppDispatchersImpl and the rest
        // of its dependencies taken from the singleton component. Each PortalEpisodeActivity
        // instance therefore gets its own service object.
        portalEpisodeActivity.networkService = new NetworkService(new AppDispatchersImpl(), this.singletonComponent.buildClientApi(), this.singletonComponent.databaseProvider.get(),
                this.singletonComponent.sharedPreferencesProvider.get(), this.singletonComponent.helperProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(this.singletonComponent.contextModule));
    }

    @Override
    public void injectVpnSwitchActivity(VpnSwitchActivity vpnSwitchActivity) {
        // VpnSwitchActivity is the only activity here that is fed from connectivityProvider
        // instead of helperProvider.
        vpnSwitchActivity.vpnManager = this.singletonComponent.connectivityProvider.get();
    }

    @Override
    public void inject(SeriesInfo seriesInfo) {
        seriesInfo.sessionPlayList = this.singletonComponent.helperProvider.get();
    }

    @Override
    public void injectMovieInfo(MovieInfo movieInfo) {
        movieInfo.sessionPlayList = this.singletonComponent.helperProvider.get();
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        // The fragment builder carries all three ancestors, so FragmentComponentImpl can delegate
        // back to this component, as it does for the ViewModel factory.
        return new FragmentComponentBuilderImpl(this.singletonComponent, this.activityRetainedComponent, this.activityComponent);
    }

    @Override // dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Hilt's internal factory uses the key set to decide which ViewModel classes it builds
        // through a ViewModel component made by the supplied builder. A class not in the set falls
        // back to the default factory. A new builder object is created on each call.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilderImpl(this.singletonComponent, this.activityRetainedComponent));
    }

    @Override // dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
        // Returns a new builder on every call; nothing is cached.
        return new ViewModelComponentBuilderImpl(this.singletonComponent, this.activityRetainedComponent);
    }

    @Override // dagger.hilt.android.internal.managers.ViewComponentManager.ViewComponentBuilderEntryPoint
    public ViewComponentBuilder viewComponentBuilder() {
        // Views created inside the activity get a builder that knows this activity component.
        return new ViewComponentBuilderImpl(this.singletonComponent, this.activityRetainedComponent, this.activityComponent);
    }

    @Override
    public Set<String> getViewModelKeys() {
        // These 23 fully qualified names are the ViewModels that may be created through Hilt here.
        // A ViewModel added to the app must have its name listed, or the factory will not treat it
        // as injected. ImmutableSet keeps callers from changing the set.
        return ImmutableSet.of("com.tv.qsmart.viewmodel.BaseViewModel", "com.tv.qsmart.screen.epgplayer.EpgPlayerViewModel", "com.tv.qsmart.screen.epidsode_player.EpisodePlayerViewModel", "com.tv.qsmart.screen.season.EpisodeViewModel", "com.tv.qsmart.screen.fullvideo.FullScreenViewModel",
                "com.tv.qsmart.screen.gameday.GameDayViewModel", "com.tv.qsmart.screen.guide.GuideTvViewModel", "com.tv.qsmart.screen.live.LiveViewModel", "com.tv.qsmart.screen.movieinfo.MovieInfoViewModel", "com.tv.qsmart.screen.movie_player.MoviePlayerViewModel", "com.tv.qsmart.screen.movie.MovieViewModel", "com.tv.qsmart.screen.playlist.PlayListViewModel",
                "com.tv.qsmart.screen.season.PortalEpisodeViewModel", "com.tv.qsmart.screen.live.PortalLiveViewModel", "com.tv.qsmart.screen.movieinfo.PortalMovieInfoViewModel", "com.tv.qsmart.screen.movie.PortalMovieViewModel", "com.tv.qsmart.screen.search.PortalSearchViewModel",
                "com.tv.qsmart.screen.seriesinfo.PortalSeriesInfoViewModel", "com.tv.qsmart.screen.series.PortalSeriesViewModel", "com.tv.qsmart.screen.search.SearchViewModel", "com.tv.qsmart.screen.seriesinfo.SeriesInfoViewModel", "com.tv.qsmart.screen.series.SeriesViewModel", "com.tv.qsmart.screen.setting.SettingViewModel");
    }

    public void onActivityCreated() {
    }

    public void onActivityAttached() {
    }

    public void onActivityDestroyed() {
    }
}
