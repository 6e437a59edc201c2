/*
 * Holds the Supabase, Google web client and Turnstile settings, decoded from snake_case JSON keys;
 * every field has a default, so JSON missing any key still decodes.
 */
package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Supabase binding for the app to talk to its Supabase project.
 */
@Serializable
data class SupabaseBinding(
    @SerialName("url") val url: String = "",
    @SerialName("publishable_key") val publishableKey: PublishableKey = PublishableKey(""),
    @SerialName("google_web_client_id") val googleWebClientId: String = "",
    @SerialName("turnstile_site_key") val turnstileSiteKey: String = "",
    @SerialName("turnstile_page_url") val turnstilePageUrl: String = "",
) {
    /**
     * The empty companion lets extension functions be declared on SupabaseBinding.Companion.
     */
    companion object
}
