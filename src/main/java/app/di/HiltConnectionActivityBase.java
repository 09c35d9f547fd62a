package app.di;

/**
 * Hilt base of ConnectionActivity: the shared Hilt activity base; ConnectionActivity has no injected fields.
 */
public abstract class HiltConnectionActivityBase extends HiltActivityBase {
}
