package app.module

/**
 * Singleton module handed to AppComponent; its bindings are written out in AppComponent itself.
 */
class AppModule
