package com.bravitro.engine.client.platform

import com.bravitro.engine.api.client.AppVersion
import com.bravitro.engine.api.client.ClientPaths

fun defaultVersion(): String? = null

fun buildClientUrl(version: String): AppVersion? {
    // The packaged app version property takes precedence; blank values fall through to the
    // argument.
    val resolved = System.getProperty("jpackage.app-version")?.takeIf { it.isNotBlank() }
        ?: version.takeIf { it.isNotBlank() }
        ?: return null
    return AppVersion.parse(ClientPaths.basePath() + "/" + resolved)
}
