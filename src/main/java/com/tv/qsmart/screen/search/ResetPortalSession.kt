/*
 * Clears the portal token and cookies whenever it is called; the passed value is ignored.
 */
package com.tv.qsmart.screen.search

import com.tv.qsmart.network.PortalAuthState

internal class ResetPortalSession : Function1<String?, Unit> {
  override fun invoke(it: String?) {
    PortalAuthState.token = null
    PortalAuthState.cookies = ""
  }
}
