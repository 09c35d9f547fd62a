package p5;

import com.tv.qsmart.screen.vpn.VpnSwitchActivity;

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
public interface DialogHost {
    void injectVpnSwitchActivity(VpnSwitchActivity vpnSwitchActivity);
}
