package com.tv.qsmart.activity

import android.net.VpnService
import com.tv.qsmart.network.ResponseState
import com.wireguard.config.Config
import com.wireguard.config.InetEndpoint
import com.wireguard.config.InetNetwork
import com.wireguard.config.Interface
import com.wireguard.config.Peer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetAddress

/**
 * Returns false when device info isn't loaded, has no vpn data, the subscription is over, or the
 * config fails to build. On success it stores the config for stepStartTunnel.
 */
internal suspend fun ConnectionActivity.stepPrepareVpn(): Boolean {
        when (val ds = viewModel.deviceInfoState.value) {
            is ResponseState.Success -> {
                val deviceInfo = ds.response ?: return false
                if (deviceInfo.vpn == null || deviceInfo.isSubscriptionOver) {
                    // The fallback UI is switched to the main thread because this suspend function
                    // may run elsewhere.
                    withContext(Dispatchers.Main) { vpnInactiveStep(this@stepPrepareVpn) }
                    return false
                }


                // A malformed address, key or endpoint throws here and yields false, leaving the
                // previous config in place.
                return try {
                    val vpn = deviceInfo.vpn!!
                    // All IPv4 traffic goes through the single peer; the 25-second keepalive keeps
                    // NAT mappings open.
                    val config = Config.Builder()
                        .setInterface(
                            Interface.Builder()
                                .addDnsServer(InetAddress.getByName("1.1.1.1"))
                                .addDnsServer(InetAddress.getByName("8.8.8.8"))
                                .addAddress(InetNetwork.parse(vpn.vpnPrivateIP))
                                .parsePrivateKey(vpn.vpnPrivateKey)
                                .build()
                        )
                        .addPeer(
                            Peer.Builder()
                                .addAllowedIp(InetNetwork.parse("0.0.0.0/0"))
                                .setEndpoint(InetEndpoint.parse(vpn.vpnEndpoint))
                                .parsePublicKey(vpn.vpnPublicKey)
                                .setPersistentKeepalive(25)
                                .build()
                        )
                        .build()
                    this.config = config
                    true
                } catch (e: Exception) {
                    false
                }
            }
            else -> return false
        }
    }

internal suspend fun ConnectionActivity.stepStartTunnel(): Boolean? {
        if (config == null) return false
        // prepare returns null once VPN consent is granted; otherwise it returns the consent
        // intent and this step reports false.
        val intent = VpnService.prepare(this)
        if (intent != null) {
            vpnPermissionLauncher.launch(intent)
            return false
        }
        // The tunnel is started on the IO dispatcher and its Boolean? result is returned as is.
        return withContext(Dispatchers.IO) { bringUpTunnel() }
    }
