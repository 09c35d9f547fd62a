package app.di;

import com.tv.qsmart.screen.vpn.VpnSwitchActivity;
import p5.DialogHost;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of VpnSwitchActivity: owns the activity component manager and injects VpnSwitchActivity once its context is available.
 */
public abstract class HiltVpnSwitchActivityBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((DialogHost) generatedComponent()).injectVpnSwitchActivity(UnsafeCasts.<VpnSwitchActivity>unsafeCast(this));
    }
}
