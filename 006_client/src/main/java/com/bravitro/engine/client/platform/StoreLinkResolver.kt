/*
 * Maps an install source to the matching URL in AppUpdateLinks and pairs it with the store derived
 * from that same source.
 */
package com.bravitro.engine.client.platform

import com.bravitro.engine.api.client.AppUpdateLinks
import com.bravitro.engine.client.billing.purchase.StorePurchaseType

/**
 * Picks the install-store URL from [links] matching the user's [installSource]
 * and wraps it in an [AppUpdateRoute].
 *
 * Returns `null` when that URL is blank, which is always the case for
 * [InstallSource.BROWSER]. [InstallSource.DIRECT_DESKTOP] routes to
 * [AppUpdateLinks.downloadUrl].
 */
fun resolveStoreLink(
    links: AppUpdateLinks,
    installSource: InstallSource = detect(),
): AppUpdateRoute? {
    val url = when (installSource) {
        InstallSource.GOOGLE_PLAY -> links.playStoreUrl
        // Both Apple stores share appStoreUrl.
        InstallSource.APP_STORE,
        InstallSource.MAC_APP_STORE -> links.appStoreUrl
        InstallSource.MICROSOFT_STORE -> links.microsoftStoreUrl
        InstallSource.DIRECT_DESKTOP -> links.downloadUrl
        InstallSource.BROWSER -> ""
    }
    // Whitespace-only URLs count as blank too, so " " yields null just like an empty string.
    return url.takeIf { it.isNotBlank() }?.let { resolved ->
        AppUpdateRoute(url = resolved, store = StorePurchaseType.fromStore(installSource))
    }
}
