package com.bravitro.engine.client.platform

/**
 * Where this build was installed from. Desktop builds detect it at runtime
 * via [detect], defaulting to [DIRECT_DESKTOP] when no signal matches.
 */
enum class InstallSource {
    /** App Store install. */
    APP_STORE,

    /** Google Play install. */
    GOOGLE_PLAY,

    /** Mac App Store install, detected from the app sandbox container. */
    MAC_APP_STORE,

    /** Microsoft Store install. */
    MICROSOFT_STORE,

    /** Any other desktop install. */
    DIRECT_DESKTOP,

    /** Web / browser. */
    BROWSER,

}
