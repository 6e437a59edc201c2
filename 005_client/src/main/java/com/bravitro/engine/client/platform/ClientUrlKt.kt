/*
 * Turns a version string into a desktop ClientBuild, or null when no version is available.
 */
package com.bravitro.engine.client.platform

import com.bravitro.engine.api.client.ClientBuild
import com.bravitro.engine.api.client.ClientPlatform

fun defaultVersion(): String? = null

fun buildClientUrl(version: String): ClientBuild? {
    // A non-blank jpackage.app-version property takes precedence over the argument, and blank
    // values count as absent.
    val resolved = System.getProperty("jpackage.app-version")?.takeIf { it.isNotBlank() }
        ?: version.takeIf { it.isNotBlank() }
        ?: return null
    return ClientBuild.parse(ClientPlatform.DESKTOP.wire + "/" + resolved)
}
