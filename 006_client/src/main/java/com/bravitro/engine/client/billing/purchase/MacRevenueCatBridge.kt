package com.bravitro.engine.client.billing.purchase

import com.sun.jna.Callback
import com.sun.jna.Library
import com.sun.jna.Native
import java.io.File

/**
 * JNA binding to the macOS RevenueCat bridge library. Each call answers through a [Reply]
 * carrying JSON.
 */
interface MacRevenueCatBridge : Library {
  fun interface Reply : Callback {
    /** Receives the bridge's JSON reply. */
    operator fun invoke(json: String)
  }

  /**
   * A null appUserId reaches the bridge as a null pointer.
   */
  fun ssrc_configure(
    apiKey: String,
    appUserId: String?,
    reply: Reply,
  )

  fun ssrc_app_user_id(reply: Reply)

  fun ssrc_offerings(reply: Reply)

  fun ssrc_products(
    idsJson: String,
    reply: Reply,
  )

  fun ssrc_purchase_package(
    offeringId: String,
    packageId: String,
    reply: Reply,
  )

  fun ssrc_purchase_product(
    productId: String,
    reply: Reply,
  )

  fun ssrc_restore(reply: Reply)

  fun ssrc_customer_info(
    fetchCurrent: Int,
    reply: Reply,
  )

  fun ssrc_log_in(
    appUserId: String,
    reply: Reply,
  )

  fun ssrc_log_out(reply: Reply)

  companion object {
    const val LIBRARY = "librevenuecat_bridge.dylib"

    /**
     * Loads the bridge from the Compose application resources directory. Returns null,
     * after logging the reason, when it cannot be loaded.
     */
    fun loadBridge(): MacRevenueCatBridge? =
      runCatching {
        // Without this property the library cannot be located. Both error() and check() throw
        // inside runCatching, so loadBridge returns null instead of propagating.
        val resources =
          System.getProperty("compose.application.resources.dir")
            ?: error("compose.application.resources.dir is unset")
        val library = File(resources, LIBRARY)
        check(library.isFile) { "$LIBRARY is not in the app's resources" }
        // An absolute path makes JNA load exactly this file rather than searching the library
        // path.
        Native.load(library.absolutePath, MacRevenueCatBridge::class.java)
      }.onFailure { reason ->
        System.err.println("[MAC-REVENUECAT] bridge unavailable: ${reason::class.simpleName}: ${reason.message}")
      }.getOrNull()
  }
}
