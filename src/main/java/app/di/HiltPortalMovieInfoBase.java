package app.di;

/**
 * Hilt base of PortalMovieInfo: the shared Hilt activity base; PortalMovieInfo has no injected fields.
 */
public abstract class HiltPortalMovieInfoBase extends HiltActivityBase {
}
