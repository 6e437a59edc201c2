package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Platform/launcher URLs for an app's update prompts.
 *
 * A URL may contain the [PACKAGE_PLACEHOLDER] token.
 */
@Serializable
data class AppUpdateLinks(
    @SerialName("app_store_url") val appStoreUrl: String = "",
    @SerialName("play_store_url") val playStoreUrl: String = "",
    @SerialName("download_url") val downloadUrl: String = "",
    @SerialName("microsoft_store_url") val microsoftStoreUrl: String = "",
    @SerialName("latest_release_url") val latestReleaseUrl: String = "",
) {
    companion object {
        /**
         * URL values carry this exact text, so changing it stops matching any configured URL still
         * written with the old token.
         */
        const val PACKAGE_PLACEHOLDER = "{package}"
    }
}
