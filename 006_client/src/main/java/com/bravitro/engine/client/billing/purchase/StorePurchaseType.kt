/*
 * Maps the platform install source to a purchase type, each tied to the PurchaseStore that handles
 * payment and a managed flag that defaults to true. fromStore is the entry point, and
 * supportsPlanChange simply exposes managed.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.client.platform.InstallSource

enum class StorePurchaseType(
    val store: PurchaseStore,
    val managed: Boolean = true,
) {
    APP_STORE(PurchaseStore.APP_STORE),
    GOOGLE_PLAY(PurchaseStore.GOOGLE_PLAY),
    DESKTOP_APP(PurchaseStore.WEB_CHECKOUT),
    BROWSER(PurchaseStore.WEB_CHECKOUT),
    /**
     * The only constant with managed set to false, so its supportsPlanChange is false while it
     * still pays through web checkout.
     */
    MAC_APP_STORE(PurchaseStore.WEB_CHECKOUT, managed = false),
    MAC_APP_STORE_IAP(PurchaseStore.APP_STORE);

    /** A subscription the store manages can change its plan there (the paywall's change-plan button). */
    val supportsPlanChange: Boolean get() = managed

    companion object {
        /**
         * fromStore never returns MAC_APP_STORE_IAP; Microsoft Store and direct desktop installs
         * both map to DESKTOP_APP.
         */
        fun fromStore(store: InstallSource): StorePurchaseType =
            when (store) {
                InstallSource.APP_STORE -> APP_STORE
                InstallSource.GOOGLE_PLAY -> GOOGLE_PLAY
                InstallSource.MAC_APP_STORE -> MAC_APP_STORE
                InstallSource.MICROSOFT_STORE,
                InstallSource.DIRECT_DESKTOP,
                -> DESKTOP_APP
                InstallSource.BROWSER -> BROWSER
            }
    }
}
