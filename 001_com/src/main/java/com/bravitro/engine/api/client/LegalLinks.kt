package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Legal URLs and the support contact shown by the client. A blank
 * field means that entry is not set; [isConfigured] tells whether any is.
 */
@Serializable
public data class LegalLinks(
    @SerialName("privacy_url") val privacyUrl: String = "",
    @SerialName("security_url") val securityUrl: String = "",
    @SerialName("terms_url") val termsUrl: String = "",
    @SerialName("support_email") val supportEmail: String = "",
) {
    /**
     * Blank means whitespace-only strings count as unset too, so a field of "  " alone returns
     * false; any one non-blank entry is enough to return true.
     */
    public fun isConfigured(): Boolean =
        securityUrl.isNotBlank() ||
            privacyUrl.isNotBlank() ||
            termsUrl.isNotBlank() ||
            supportEmail.isNotBlank()
}
