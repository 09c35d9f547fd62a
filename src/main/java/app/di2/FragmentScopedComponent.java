/*
 * Lists the interfaces the fragment-level component must satisfy: one injector interface per
 * injected fragment, EpgHost, SeasonHost and PlaylistListener, the fragment ViewModel entry point,
 * and the entry point that yields builders for views inside fragments. FragmentComponentImpl
 * extends it and must implement every method these interfaces declare.
 */
package app.di2;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.internal.GeneratedComponent;

import com.tv.qsmart.screen.live.Live_GeneratedInjector;
import app.guide.ui.EpgHost;
import com.tv.qsmart.screen.movie.Movie_GeneratedInjector;
import com.tv.qsmart.screen.movie.PortalMovie_GeneratedInjector;
import com.tv.qsmart.screen.series.Series_GeneratedInjector;
import com.tv.qsmart.screen.series.PortalSeries_GeneratedInjector;
import s5.SeasonHost;
import com.tv.qsmart.screen.search.Search_GeneratedInjector;
import com.tv.qsmart.screen.search.PortalSearch_GeneratedInjector;
import com.tv.qsmart.screen.playlist.PlayListFragment_GeneratedInjector;
import app.series.listener.PlaylistListener;
import com.tv.qsmart.screen.setting.SettingFragment_GeneratedInjector;

@FragmentScoped
public abstract class FragmentScopedComponent implements Live_GeneratedInjector, EpgHost, Movie_GeneratedInjector, PortalMovie_GeneratedInjector, Series_GeneratedInjector, PortalSeries_GeneratedInjector, SeasonHost, Search_GeneratedInjector, PortalSearch_GeneratedInjector, PlayListFragment_GeneratedInjector, PlaylistListener, SettingFragment_GeneratedInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
}
