package app.ui.guide;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector installed in the Activity component; its class has no injected fields.
 */
@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface GuideHost {
}
