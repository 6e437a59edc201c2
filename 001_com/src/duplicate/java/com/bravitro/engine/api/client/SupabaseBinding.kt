package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Supabase project coordinates. */
@Serializable
data class SupabaseBinding(
    @SerialName("url")
    val url: String = "",
    @SerialName("publishable_key")
    val publishableKey: PublishableKey = PublishableKey(""),
    @SerialName("google_web_client_id")
    val googleWebClientId: String = "",
)
