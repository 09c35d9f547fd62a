package app.di;

import com.tv.qsmart.screen.search.Search;
import com.tv.qsmart.screen.search.Search_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of Search: wraps its context for the fragment component and injects Search once, on
 * attach.
 */
public abstract class HiltSearchBase extends HiltFragmentBase {
    @Override
    protected void inject() {
        ((Search_GeneratedInjector) generatedComponent()).injectSearch(UnsafeCasts.<Search>unsafeCast(this));
    }
}
