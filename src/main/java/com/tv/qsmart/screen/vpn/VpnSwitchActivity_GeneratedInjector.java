package com.tv.qsmart.screen.vpn;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated injector of VpnSwitchActivity, installed in the Activity component.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = VpnSwitchActivity.class)
@GeneratedEntryPoint
public interface VpnSwitchActivity_GeneratedInjector {
    void injectVpnSwitchActivity(VpnSwitchActivity vpnSwitchActivity);
}
