package app.di;

/**
 * Hilt base of PortalLive: wraps its context for the fragment component and supplies the Hilt
 * view-model factory; PortalLive has no injected fields.
 */
public abstract class HiltPortalLiveBase extends HiltFragmentBase {
}
