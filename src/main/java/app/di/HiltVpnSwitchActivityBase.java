package app.di;

import com.tv.qsmart.screen.vpn.VpnSwitchActivity;
import com.tv.qsmart.screen.vpn.VpnSwitchActivity_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of VpnSwitchActivity: owns the activity component manager and injects VpnSwitchActivity once its context is available.
 */
public abstract class HiltVpnSwitchActivityBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((VpnSwitchActivity_GeneratedInjector) generatedComponent()).injectVpnSwitchActivity(UnsafeCasts.<VpnSwitchActivity>unsafeCast(this));
    }
}
