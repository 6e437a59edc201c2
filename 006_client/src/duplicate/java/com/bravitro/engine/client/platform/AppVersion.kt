/*
 * Supplies this target's platform hooks: no platform tag, and a client version built from the
 * packaged app version or the server's version.
 */
package com.bravitro.engine.client.platform

import com.bravitro.engine.api.client.ClientVersion
import com.bravitro.engine.api.client.ClientInfo
import kotlin.text.isBlank

/**
 * Platform tag for this target. Always null, so no platform field is sent.
 */
public fun getPlatformTag(): String? = null

/**
 * Builds the client version from the packaged app version (the
 * `jpackage.app-version` system property) or, if that is missing or blank,
 * from [serverVersion]. Returns null when neither is usable.
 */
public fun buildDownloadUrl(serverVersion: String): ClientVersion? {
    // A blank property value falls through to serverVersion, so "" and "  " are treated as
    // missing.
    val version = System.getProperty("jpackage.app-version")?.takeIf { !it.isBlank() }
        ?: serverVersion.takeIf { !it.isBlank() }
        ?: return null
    // For example, version "2.1.0" is parsed as "<product name>/2.1.0".
    return ClientVersion.parse("${ClientInfo.Product.name}/$version")
}
