/*
 * Serializable request carrying a document as Base64 text, its MIME type and an optional file name
 * that defaults to null.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CvExtractionRequest(
    val documentBase64: String,
    val mimeType: String,
    val fileName: String? = null
) {
    companion object {}
}
