package app.di2;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.internal.GeneratedComponent;

import app.ui.live.LiveHost;
import app.guide.ui.EpgHost;
import app.player.VodHost;
import app.player.VodListener;
import n5.SeriesHost;
import n5.SeriesListener;
import s5.SeasonHost;
import app.search.callbacks.InfoHost;
import app.search.callbacks.InfoListener;
import app.series.listener.PlaylistHost;
import app.series.listener.PlaylistListener;
import c6.FragmentHost;

/**
 * Fragment-scoped Hilt component. Every host or listener interface listed here adds injection
 * methods that FragmentComponentImpl must implement, alongside the fragment view-model factory and
 * view-builder entry points.
 */
@FragmentScoped
public abstract class FragmentScopedComponent implements LiveHost, EpgHost, VodHost, VodListener, SeriesHost, SeriesListener, SeasonHost, InfoHost, InfoListener, PlaylistHost, PlaylistListener, FragmentHost, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
}
