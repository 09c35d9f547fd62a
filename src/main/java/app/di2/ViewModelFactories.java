/*
 * Hands out a name-to-provider table of 23 view models, where each provider builds its view model
 * on demand from the dependencies in an AppComponent. The constructor fills one SwitchingProvider
 * field per view model and tags each with a fixed integer id. getHiltViewModelMap registers those
 * fields under the view models' fully qualified class names. When a provider's get is called, its
 * id picks a case in the switch, and that case constructs a fresh instance from the network
 * service, shared preferences, TV DAO, helper and application context held by the component. The
 * ids set in initialize and the case labels in get must stay in step.
 */
package app.di2;

import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.tv.qsmart.screen.epgplayer.EpgPlayerViewModel;
import com.tv.qsmart.screen.epidsode_player.EpisodePlayerViewModel;
import com.tv.qsmart.screen.fullvideo.FullScreenViewModel;
import com.tv.qsmart.screen.gameday.GameDayViewModel;
import com.tv.qsmart.screen.guide.GuideTvViewModel;
import com.tv.qsmart.screen.live.LiveViewModel;
import com.tv.qsmart.screen.live.PortalLiveViewModel;
import com.tv.qsmart.screen.movie.MovieViewModel;
import com.tv.qsmart.screen.movie.PortalMovieViewModel;
import com.tv.qsmart.screen.movie_player.MoviePlayerViewModel;
import com.tv.qsmart.screen.movieinfo.MovieInfoViewModel;
import com.tv.qsmart.screen.movieinfo.PortalMovieInfoViewModel;
import com.tv.qsmart.screen.playlist.PlayListViewModel;
import com.tv.qsmart.screen.search.PortalSearchViewModel;
import com.tv.qsmart.screen.search.SearchViewModel;
import com.tv.qsmart.screen.season.EpisodeViewModel;
import com.tv.qsmart.screen.season.PortalEpisodeViewModel;
import com.tv.qsmart.screen.series.PortalSeriesViewModel;
import com.tv.qsmart.screen.series.SeriesViewModel;
import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfoViewModel;
import com.tv.qsmart.screen.seriesinfo.SeriesInfoViewModel;
import com.tv.qsmart.screen.setting.SettingViewModel;
import com.tv.qsmart.viewmodel.BaseViewModel;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import java.util.Map;

import javax.inject.Provider;

/**
 * View-model component: maps each view-model class name to a provider that builds it
 * from the application component's dependencies.
 */
public final class ViewModelFactories extends ViewModelScopedComponent {
    /**
     * All 23 provider fields are assigned only in initialize, which the constructor calls, so they
     * are non-null by the time getHiltViewModelMap reads them.
     */
    public SwitchingProvider<BaseViewModel> baseViewModelProvider;
    public SwitchingProvider<EpgPlayerViewModel> epgPlayerViewModelProvider;
    public SwitchingProvider<EpisodePlayerViewModel> episodePlayerViewModelProvider;
    public SwitchingProvider<EpisodeViewModel> episodeViewModelProvider;
    public SwitchingProvider<FullScreenViewModel> fullScreenViewModelProvider;
    public SwitchingProvider <GameDayViewModel> gameDayRVProvider;
    public SwitchingProvider<GuideTvViewModel> guideTvViewModelProvider;
    public SwitchingProvider<LiveViewModel> liveViewModelProvider;
    public SwitchingProvider<MovieInfoViewModel> movieInfoViewModelProvider;
    public SwitchingProvider<MoviePlayerViewModel> moviePlayerViewModelProvider;
    public SwitchingProvider<MovieViewModel> movieViewModelProvider;
    public  SwitchingProvider<PlayListViewModel>  playListViewModelProvider;
    public SwitchingProvider<PortalEpisodeViewModel> portalEpisodeViewModelProvider;
    public SwitchingProvider<PortalLiveViewModel> portalLiveViewModelProvider;
    public SwitchingProvider<PortalMovieInfoViewModel> portalMovieInfoViewModelProvider;
    public SwitchingProvider<PortalMovieViewModel> portalMovieViewModelProvider;
    public SwitchingProvider<PortalSearchViewModel> portalSearchViewModelProvider;
    public SwitchingProvider<PortalSeriesInfoViewModel> portalSeriesInfoViewModelProvider;
    public SwitchingProvider<PortalSeriesViewModel> portalSeriesViewModelProvider;
    public SwitchingProvider<SearchViewModel> searchViewModelProvider;
    public SwitchingProvider<SeriesInfoViewModel> seriesInfoViewModelProvider;
    public SwitchingProvider<SeriesViewModel> seriesViewModelProvider;
    public SwitchingProvider<SettingViewModel> settingViewModelProvider;

    /**
     * The providers are built from appComponent and keep a reference to it, so no dependency is
     * resolved during construction. Each dependency is fetched later, when a provider's get runs.
     */
    public ViewModelFactories(
            AppComponent appComponent,
            ActivityRetainedComponentImpl activityRetainedImpl) {

        initialize(appComponent);

    }

    /**
     * Assigns ids 0 to 22 in the same order as the case labels in SwitchingProvider.get, and each
     * id must match the case that constructs the field's declared type. For example, id 10 reaches
     * case 10, which builds a MovieViewModel. A wrong id would not fail here. The unchecked cast
     * in get would hand back the other class, and the ClassCastException would surface only where
     * a caller uses the result as the declared type.
     */
    private void initialize(AppComponent appComponent) {
        this.baseViewModelProvider = new SwitchingProvider<>(appComponent, 0);
        this.epgPlayerViewModelProvider = new SwitchingProvider<>(appComponent, 1);
        this.episodePlayerViewModelProvider = new SwitchingProvider<>(appComponent, 2);
        this.episodeViewModelProvider = new SwitchingProvider<>(appComponent, 3);
        this.fullScreenViewModelProvider = new SwitchingProvider<>(appComponent, 4);
        this.gameDayRVProvider = new SwitchingProvider<>(appComponent, 5);
        this.guideTvViewModelProvider = new SwitchingProvider<>(appComponent, 6);
        this.liveViewModelProvider = new SwitchingProvider<>(appComponent, 7);
        this.movieInfoViewModelProvider = new SwitchingProvider<>(appComponent, 8);
        this.moviePlayerViewModelProvider = new SwitchingProvider<>(appComponent, 9);
        this.movieViewModelProvider = new SwitchingProvider<>(appComponent, 10);
        this.playListViewModelProvider = new SwitchingProvider<>(appComponent, 11);
        this.portalEpisodeViewModelProvider = new SwitchingProvider<>(appComponent, 12);
        this.portalLiveViewModelProvider = new SwitchingProvider<>(appComponent, 13);
        this.portalMovieInfoViewModelProvider = new SwitchingProvider<>(appComponent, 14);
        this.portalMovieViewModelProvider = new SwitchingProvider<>(appComponent, 15);
        this.portalSearchViewModelProvider = new SwitchingProvider<>(appComponent, 16);
        this.portalSeriesInfoViewModelProvider = new SwitchingProvider<>(appComponent, 17);
        this.portalSeriesViewModelProvider = new SwitchingProvider<>(appComponent, 18);
        this.searchViewModelProvider = new SwitchingProvider<>(appComponent, 19);
        this.seriesInfoViewModelProvider = new SwitchingProvider<>(appComponent, 20);
        this.seriesViewModelProvider = new SwitchingProvider<>(appComponent, 21);
        // Id 22 is the last case label. An id of 23 or more would reach the default branch and
        // throw AssertionError on the first get call.
        this.settingViewModelProvider = new SwitchingProvider<>(appComponent, 22);
    }

    /**
     * Generics are invariant, so SwitchingProvider<MovieViewModel> is not a Provider<ViewModel>.
     * Each provider is therefore cast to the raw Provider type to fit the map's value type, and
     * that cast is what raises the unchecked warning suppressed here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final Map<String, Provider<ViewModel>> getHiltViewModelMap() {
        // Keys are fully qualified class names, so looking up a view model's class name finds its
        // provider. The expected size of 23 matches the number of put calls, and build throws
        // IllegalArgumentException if two puts share a key. Building the map constructs no view
        // model; that happens only when a caller invokes get on one of its providers.
        return ImmutableMap.<String, Provider<ViewModel>>builderWithExpectedSize(23)
                .put("com.tv.qsmart.viewmodel.BaseViewModel", ((Provider) baseViewModelProvider))
                .put("com.tv.qsmart.screen.epgplayer.EpgPlayerViewModel", ((Provider) epgPlayerViewModelProvider))
                .put("com.tv.qsmart.screen.epidsode_player.EpisodePlayerViewModel", ((Provider) episodePlayerViewModelProvider))
                .put("com.tv.qsmart.screen.season.EpisodeViewModel", ((Provider) episodeViewModelProvider))
                .put("com.tv.qsmart.screen.fullvideo.FullScreenViewModel", ((Provider) fullScreenViewModelProvider))
                .put("com.tv.qsmart.screen.gameday.GameDayViewModel", ((Provider) gameDayRVProvider))
                .put("com.tv.qsmart.screen.guide.GuideTvViewModel", ((Provider) guideTvViewModelProvider))
                .put("com.tv.qsmart.screen.live.LiveViewModel", ((Provider) liveViewModelProvider))
                .put("com.tv.qsmart.screen.movieinfo.MovieInfoViewModel", ((Provider) movieInfoViewModelProvider))
                .put("com.tv.qsmart.screen.movie_player.MoviePlayerViewModel", ((Provider) moviePlayerViewModelProvider))
                .put("com.tv.qsmart.screen.movie.MovieViewModel", ((Provider) movieViewModelProvider))
                .put("com.tv.qsmart.screen.playlist.PlayListViewModel", ((Provider) playListViewModelProvider))
                .put("com.tv.qsmart.screen.season.PortalEpisodeViewModel", ((Provider) portalEpisodeViewModelProvider))
                .put("com.tv.qsmart.screen.live.PortalLiveViewModel", ((Provider) portalLiveViewModelProvider))
                .put("com.tv.qsmart.screen.movieinfo.PortalMovieInfoViewModel", ((Provider) portalMovieInfoViewModelProvider))
                .put("com.tv.qsmart.screen.movie.PortalMovieViewModel", ((Provider) portalMovieViewModelProvider))
                .put("com.tv.qsmart.screen.search.PortalSearchViewModel", ((Provider) portalSearchViewModelProvider))
                .put("com.tv.qsmart.screen.seriesinfo.PortalSeriesInfoViewModel", ((Provider) portalSeriesInfoViewModelProvider))
                .put("com.tv.qsmart.screen.series.PortalSeriesViewModel", ((Provider) portalSeriesViewModelProvider))
                .put("com.tv.qsmart.screen.search.SearchViewModel", ((Provider) searchViewModelProvider))
                .put("com.tv.qsmart.screen.seriesinfo.SeriesInfoViewModel", ((Provider) seriesInfoViewModelProvider))
                .put("com.tv.qsmart.screen.series.SeriesViewModel", ((Provider) seriesViewModelProvider))
                .put("com.tv.qsmart.screen.setting.SettingViewModel", ((Provider) settingViewModelProvider))
                .build();
    }



    /** Builds the view model selected by {@code protocolId}. */
    public static final class SwitchingProvider<T> implements Provider<T> {
        /**
         * Dependency source for every case. get reads its contextModule, sharedPreferencesProvider
         * and helperProvider fields and passes it to AppComponent's static provide methods.
         */
        public final AppComponent componentImpl;

        /**
         * Selects the switch case in get. Only 0 through 22 produce a view model.
         */
        public final int protocolId;

        public SwitchingProvider(
                AppComponent app,
                int protocolId) {
            this.componentImpl = app;
            this.protocolId = protocolId;
        }

        /**
         * Each case casts its new instance to T. Under erasure that cast is not checked inside
         * get, so a provider whose id names a different class returns that object without error
         * here.
         */
        @SuppressWarnings("unchecked")
        @Override
        public final T get() {
            // Each call constructs a new view model with new, and this class caches nothing, so
            // two get calls on the same provider return two distinct objects.
            switch (protocolId) {

                case 0:
                    // Example: baseViewModelProvider holds id 0, so its get lands here and builds
                    // a BaseViewModel from the network service and the value returned by
                    // sharedPreferencesProvider.
                    return (T) new BaseViewModel(AppComponent.provideNetworkService(componentImpl),componentImpl.sharedPreferencesProvider.get());


                case 1:
                    // Cases 1, 4 and 6 pass the same four arguments in the same order:
                    // application, shared preferences, TV DAO, network service.
                    return (T) new EpgPlayerViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(componentImpl.contextModule),componentImpl.sharedPreferencesProvider.get(),AppComponent.provideTvDao(componentImpl),AppComponent.provideNetworkService(componentImpl));

                case 2:
                    return (T) new EpisodePlayerViewModel(AppComponent.provideNetworkService(componentImpl),componentImpl.sharedPreferencesProvider.get());

                case 3:
                    return (T) new EpisodeViewModel(AppComponent.provideNetworkService(componentImpl));

                case 4:
                    return (T) new FullScreenViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(componentImpl.contextModule),componentImpl.sharedPreferencesProvider.get(),AppComponent.provideTvDao(componentImpl),AppComponent.provideNetworkService(componentImpl));

                case 5:
                    // GameDayViewModel takes only shared preferences, so this case touches no
                    // network service, DAO or helper.
                    return (T) new GameDayViewModel(componentImpl.sharedPreferencesProvider.get());

                case 6:
                    return (T) new GuideTvViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(componentImpl.contextModule),componentImpl.sharedPreferencesProvider.get(),AppComponent.provideTvDao(componentImpl),AppComponent.provideNetworkService(componentImpl));

                case 7:
                    // Cases 7, 10, 19 and 21 pass network service, shared preferences, TV DAO and
                    // helper, in that order.
                    return (T) new LiveViewModel(AppComponent.provideNetworkService(componentImpl),componentImpl.sharedPreferencesProvider.get(),AppComponent.provideTvDao(componentImpl),componentImpl.helperProvider.get());

                case 8:
                    return (T) new MovieInfoViewModel(AppComponent.provideNetworkService(componentImpl),AppComponent.provideTvDao(componentImpl),componentImpl.helperProvider.get());
                case 9:
                   return (T) new MoviePlayerViewModel(AppComponent.provideNetworkService(componentImpl),componentImpl.sharedPreferencesProvider.get());
                case 10:
                    return (T) new MovieViewModel(AppComponent.provideNetworkService(componentImpl),componentImpl.sharedPreferencesProvider.get(),AppComponent.provideTvDao(componentImpl),componentImpl.helperProvider.get());

                case 11:
                    // This case and cases 14, 15 and 18 take the plain context from provideContext
                    // rather than the application from provideApplication. Both are read from the
                    // same contextModule.
                    return (T) new PlayListViewModel(AppComponent.provideNetworkService(componentImpl),componentImpl.sharedPreferencesProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(componentImpl.contextModule),AppComponent.provideTvDao(componentImpl));

                case 12:
                    return (T) new PortalEpisodeViewModel(AppComponent.provideNetworkService(componentImpl));

                case 13:
                    // Unlike LiveViewModel in case 7, this portal variant receives the application
                    // and no network service or helper.
                    return (T) new PortalLiveViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(componentImpl.contextModule),componentImpl.sharedPreferencesProvider.get(),AppComponent.provideTvDao(componentImpl));

                case 14:
                    return (T) new PortalMovieInfoViewModel(AppComponent.provideNetworkService(componentImpl),componentImpl.helperProvider.get(),ApplicationContextModule_ProvideContextFactory.provideContext(componentImpl.contextModule));

                case 15:
                    return (T) new PortalMovieViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(componentImpl.contextModule),componentImpl.sharedPreferencesProvider.get(),componentImpl.helperProvider.get(),AppComponent.provideTvDao(componentImpl));

                case 16:
                    // Cases 16 and 17 build their portal view models from the TV DAO, with the
                    // helper added in case 17, and no network service.
                    return (T) new PortalSearchViewModel(AppComponent.provideTvDao(componentImpl));

                case 17:
                    return (T) new PortalSeriesInfoViewModel(AppComponent.provideTvDao(componentImpl),componentImpl.helperProvider.get());

                case 18:
                    return (T) new PortalSeriesViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(componentImpl.contextModule),componentImpl.sharedPreferencesProvider.get(),componentImpl.helperProvider.get(),AppComponent.provideTvDao(componentImpl));

                case 19:
                    return (T) new SearchViewModel(AppComponent.provideNetworkService(componentImpl),componentImpl.sharedPreferencesProvider.get(),AppComponent.provideTvDao(componentImpl),componentImpl.helperProvider.get());

                case 20:
                    return (T) new SeriesInfoViewModel(AppComponent.provideNetworkService(componentImpl),AppComponent.provideTvDao(componentImpl),componentImpl.helperProvider.get());

                case 21:
                    return (T) new SeriesViewModel(AppComponent.provideNetworkService(componentImpl),componentImpl.sharedPreferencesProvider.get(),AppComponent.provideTvDao(componentImpl),componentImpl.helperProvider.get());

                case 22:
                    return (T) new SettingViewModel(AppComponent.provideNetworkService(componentImpl),componentImpl.sharedPreferencesProvider.get(),AppComponent.provideTvDao(componentImpl));

                default:
                    // An id outside 0 to 22 lands here and throws AssertionError carrying the id.
                    // The error surfaces on get, not when the provider is constructed.
                    throw new AssertionError(protocolId);
            }
        }
    }

}
