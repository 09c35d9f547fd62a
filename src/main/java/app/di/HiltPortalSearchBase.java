package app.di;

import com.tv.qsmart.screen.search.PortalSearch;
import app.search.callbacks.InfoListener;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of PortalSearch: wraps its context for the fragment component and injects PortalSearch once, on
 * attach.
 */
public abstract class HiltPortalSearchBase extends HiltFragmentBase {
    @Override
    protected void inject() {
        ((InfoListener) generatedComponent()).injectPortalSearch(UnsafeCasts.<PortalSearch>unsafeCast(this));
    }
}
