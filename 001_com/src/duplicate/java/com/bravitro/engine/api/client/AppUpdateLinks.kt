package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Store and download URLs for the app. All fields default to empty.
 */
@Serializable
data class AppUpdateLinks(
    @SerialName("app_store_url")
    val appStoreUrl: String = "",
    @SerialName("play_store_url")
    val playStoreUrl: String = "",
    @SerialName("download_url")
    val downloadUrl: String = "",
    @SerialName("microsoft_store_url")
    val microsoftStoreUrl: String = "",
)
