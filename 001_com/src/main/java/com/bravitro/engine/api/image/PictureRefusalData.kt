package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Signal for "your picture was refused".
 *
 * @property refusal Either a [ModerationMessage] enum name or free-form text.
 * Match via [known] when possible.
 * @property args Optional positional values for the refusal.
 */
@Serializable
data class PictureRefusalData(
    @SerialName(REFUSAL_KEY) val refusal: String,
    @SerialName(ARGS_KEY) val args: List<String> = emptyList()
) {
    /**
     * Matches [refusal] as a [ModerationMessage] enum name. Becomes `null`
     * when [refusal] is not a known name.
     */
    val known: ModerationMessage?
        get() = ModerationMessage.entries.firstOrNull { it.name == refusal }

    /**
     * Wire form of this data as a key-value map.
     */
    fun wire(): Map<String, Any?> = mapOf(
        REFUSAL_KEY to refusal,
        ARGS_KEY to args
    )

    /**
     * The same key constants name the serialized fields and the map keys in wire(), so both forms
     * always agree.
     */
    companion object {
        const val REFUSAL_KEY: String = "picture_refusal"
        const val ARGS_KEY: String = "args"

        // Stores the enum name, so known maps it back to the same entry; args keep their given
        // order.
        fun create(
            refusal: ModerationMessage,
            vararg args: String
        ): PictureRefusalData = PictureRefusalData(refusal.name, args.toList())
    }
}
