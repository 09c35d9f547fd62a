package app.search.callbacks;

import com.tv.qsmart.screen.search.PortalSearch;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of PortalSearch, installed in the Fragment component.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = PortalSearch.class)
@GeneratedEntryPoint
public interface InfoListener {
    void injectPortalSearch(PortalSearch portalSearch);
}
