package app.guide.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector installed in the Fragment component; its class has no injected fields.
 */
@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
public interface EpgHost {
}
