package app.di;

import com.tv.qsmart.screen.playlist.PlayListFragment;
import com.tv.qsmart.screen.playlist.PlayListFragment_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of PlayListFragment: wraps its context for the fragment component and injects PlayListFragment once, on
 * attach.
 */
public abstract class HiltPlayListFragmentBase extends HiltFragmentBase {
    @Override
    protected void inject() {
        ((PlayListFragment_GeneratedInjector) generatedComponent()).injectPlayListFragment(UnsafeCasts.<PlayListFragment>unsafeCast(this));
    }
}
