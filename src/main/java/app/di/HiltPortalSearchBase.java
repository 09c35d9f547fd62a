package app.di;

import com.tv.qsmart.screen.search.PortalSearch;
import com.tv.qsmart.screen.search.PortalSearch_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of PortalSearch: wraps its context for the fragment component and injects PortalSearch once, on
 * attach.
 */
public abstract class HiltPortalSearchBase extends HiltFragmentBase {
    @Override
    protected void inject() {
        ((PortalSearch_GeneratedInjector) generatedComponent()).injectPortalSearch(UnsafeCasts.<PortalSearch>unsafeCast(this));
    }
}
