/*
 * Holds server path constants; five helpers build full URLs by appending a path to a caller-given
 * base URL.
 */
package com.bravitro.order66k.api.endpoints

object ApiPaths {
    const val healthPath = "/health"

    /**
     * All paths except health use the /v1 prefix.
     */
    const val screenshotPath = "/v1/screenshot"
    const val codePath = "/v1/code"
    const val transcriptPath = "/v1/transcript"
    const val modelsPath = "/v1/models"
    const val cvExtractPath = "/v1/cv/extract"
    const val conversationOutlinePath = "/v1/conversation/outline"
    const val conversationExtractPath = "/v1/conversation/extract"
    const val authValidatePath = "/v1/auth/validate"

    /**
     * No slash normalization: base "x/" yields "x//health", so pass the base without a trailing
     * slash.
     */
    fun healthUrl(baseUrl: String) = baseUrl + healthPath

    fun modelsUrl(baseUrl: String) = baseUrl + modelsPath

    fun cvExtractUrl(baseUrl: String) = baseUrl + cvExtractPath

    fun conversationOutlineUrl(baseUrl: String) = baseUrl + conversationOutlinePath

    fun conversationExtractUrl(baseUrl: String) = baseUrl + conversationExtractPath
}
