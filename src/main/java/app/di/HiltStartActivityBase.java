package app.di;

/**
 * Hilt base of StartActivity: the shared Hilt activity base; StartActivity has no injected fields.
 */
public abstract class HiltStartActivityBase extends HiltActivityBase {
}
