package com.bravitro.engine.api.verification

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A concrete thing that can be verified.
 */
@Serializable
sealed class Subject {
    /** A package dependency. `requestedVersion` is the version as requested. */
    @Serializable
    @SerialName("package")
    data class PackageSubject(
        val ecosystem: String,
        val name: String,
        val requestedVersion: String,
    ) : Subject()

    /** A model identifier at a provider. */
    @Serializable
    @SerialName("model")
    data class ModelSubject(
        val provider: String,
        val modelId: String,
    ) : Subject()

    /** Escape hatch for things that aren't packages or models. */
    @Serializable
    @SerialName("generic")
    data class GenericSubject(
        val query: String,
        val context: String = "",
    ) : Subject()
}
