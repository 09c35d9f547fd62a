/*
 * Hilt entry point for the application class, installed in the singleton component.
 * SingletonScopedComponent implements it, so the root component must provide inject().
 */
package com.tv.qsmart;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn({SingletonComponent.class})
@OriginatingElement(topLevelClass = App.class)
public interface App_GeneratedInjector {
    void inject();
}
