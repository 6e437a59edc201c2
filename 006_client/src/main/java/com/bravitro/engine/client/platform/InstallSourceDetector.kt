package com.bravitro.engine.client.platform

/** System property naming the install channel of the Desktop build. */
const val INSTALL_SOURCE_PROPERTY = "bravitro.install.source"
const val MICROSOFT_STORE_VALUE = "microsoft-store"

/**
 * Detects which store channel the current Desktop build was installed from.
 */
fun detect(): InstallSource {
    // Sandboxed Mac App Store builds carry a sandbox container id in the environment.
    val sandbox = System.getenv("APP_SANDBOX_CONTAINER_ID")
    // A blank container id counts as absent and falls through to the property check.
    if (!sandbox.isNullOrBlank()) return InstallSource.MAC_APP_STORE

    // An unset or unrecognised property value yields DIRECT_DESKTOP.
    return when (System.getProperty(INSTALL_SOURCE_PROPERTY)) {
        MICROSOFT_STORE_VALUE -> InstallSource.MICROSOFT_STORE
        else -> InstallSource.DIRECT_DESKTOP
    }
}
