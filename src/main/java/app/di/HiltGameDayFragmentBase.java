package app.di;

/**
 * Hilt base of GameDayFragment: wraps its context for the fragment component and supplies the Hilt
 * view-model factory; GameDayFragment has no injected fields.
 */
public abstract class HiltGameDayFragmentBase extends HiltFragmentBase {
}
