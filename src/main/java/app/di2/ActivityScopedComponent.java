package app.di2;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.internal.GeneratedComponent;

import app.di.PortalSeriesInfoEntryPoint;
import app.di.SeriesInfoEntryPoint;
import app.epg.PlayerHost;
import app.ui.guide.GuideHost;
import app.fullvideo.SearchHost;
import app.data.cache.CacheReader;
import app.data.cache.CacheWriter;
import app.movieinfo.callbacks.SettingsHost;
import app.movieinfo.callbacks.SettingsListener;
import p5.DialogHost;
import w4.MenuHost;
import w5.NavigationHost;
import w5.NavigationListener;
import e6.TvHost;

/**
 * Activity-scoped Hilt component. Each host, listener or entry-point interface listed here adds
 * methods that ActivityComponentImpl must implement, so adding an interface means adding its
 * injection method there too.
 */
@ActivityScoped
public abstract class ActivityScopedComponent implements MenuHost, PlayerHost, GuideHost, SearchHost, CacheReader, CacheWriter, DialogHost, SettingsHost, SettingsListener, NavigationHost, NavigationListener, PortalSeriesInfoEntryPoint, SeriesInfoEntryPoint, TvHost, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
}
