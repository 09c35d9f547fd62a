package app.di;

/**
 * Hilt base of GuideTv: wraps its context for the fragment component and supplies the Hilt
 * view-model factory; GuideTv has no injected fields.
 */
public abstract class HiltGuideTvBase extends HiltFragmentBase {
}
