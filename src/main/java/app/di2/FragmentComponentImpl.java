/*
 * Injects the app's fragments and issues the builder for views created inside a fragment. Most
 * fragments only receive a value from the application component's helperProvider. PlayListFragment
 * and SettingFragment also get a tvDao from AppComponent.provideTvDao. Requests for the ViewModel
 * factory are passed up to the owning activity component, so ViewModels hosted by a fragment use
 * the same key set and builder as the activity.
 */
package app.di2;

import com.tv.qsmart.screen.live.Live;
import com.tv.qsmart.screen.movie.Movie;
import com.tv.qsmart.screen.movie.PortalMovie;
import com.tv.qsmart.screen.playlist.PlayListFragment;
import com.tv.qsmart.screen.search.PortalSearch;
import com.tv.qsmart.screen.search.Search;
import com.tv.qsmart.screen.series.PortalSeries;
import com.tv.qsmart.screen.series.Series;
import com.tv.qsmart.screen.setting.SettingFragment;

import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public final class FragmentComponentImpl extends FragmentScopedComponent {
    public final ActivityComponentImpl activityComponent;
    public final ActivityRetainedComponentImpl activityRetainedComponent;
    /**
     * A self reference handed to the view-with-fragment builder, so the builder knows its parent
     * fragment component.
     */
    public final FragmentComponentImpl fragmentComponent = this;
    public final AppComponent singletonComponent;

    public FragmentComponentImpl(AppComponent appComponent, ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityComponentImpl activityComponentImpl) {
        this.singletonComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponentImpl;
        this.activityComponent = activityComponentImpl;
    }

    @Override
    public void inject(Live live) {
        // All the fragments draw from the same helperProvider.
        live.sessionPlayList = this.singletonComponent.helperProvider.get();
    }

    @Override
    public void injectMovie(Movie movie) {
        movie.sessionPlayList = this.singletonComponent.helperProvider.get();
    }

    @Override
    public void injectPlayListFragment(PlayListFragment playListFragment) {
        playListFragment.sessionPlayList = this.singletonComponent.helperProvider.get();
        // provideTvDao is static and takes the singleton component, so the DAO comes from
        // application-level state rather than from anything this fragment component holds.
        playListFragment.tvDao = AppComponent.provideTvDao(this.singletonComponent);
    }

    @Override
    public void injectSearch(Search search) {
        search.sessionPlayList = this.singletonComponent.helperProvider.get();
    }

    @Override
    public void injectSeries(Series series) {
        series.sessionPlayList = this.singletonComponent.helperProvider.get();
    }

    @Override
    public void injectSettingFragment(SettingFragment settingFragment) {
        settingFragment.sessionPlayList = this.singletonComponent.helperProvider.get();
        // Receives the same two dependencies as PlayListFragment, set in the same order.
        settingFragment.tvDao = AppComponent.provideTvDao(this.singletonComponent);
    }

    @Override
    public void injectPortalMovie(PortalMovie portalMovie) {
        portalMovie.sessionPlayList = this.singletonComponent.helperProvider.get();
    }

    @Override
    public void injectPortalSearch(PortalSearch portalSearch) {
        portalSearch.sessionPlayList = this.singletonComponent.helperProvider.get();
    }

    @Override
    public void injectPortalSeries(PortalSeries portalSeries) {
        portalSeries.sessionPlayList = this.singletonComponent.helperProvider.get();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
        // The builder gets the full chain of four components, from the application down to this
        // fragment component.
        return new ViewWithFragmentComponentBuilderImpl(this.singletonComponent, this.activityRetainedComponent, this.activityComponent, this.fragmentComponent);
    }

    @Override // dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Delegating means there is no key set at fragment level. A ViewModel requested by a
        // fragment must be listed in ActivityComponentImpl.getViewModelKeys to be built through
        // Hilt.
        return this.activityComponent.getHiltInternalFactoryFactory();
    }

    public void onFragmentAttached() {
    }

    public void onFragmentDestroyed() {
    }

    public void onFragmentStarted() {
    }
}
