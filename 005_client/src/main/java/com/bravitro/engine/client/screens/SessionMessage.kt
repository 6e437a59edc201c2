package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.session.AnswerCheck
import kotlinx.serialization.Serializable
import kotlinx.serialization.modules.SerializersModule

/**
 * Serializable chat-history item, stored as a sealed class so it
 * round-trips through JSON.
 *
 * Older saved data carries polymorphic discriminators under a previous
 * fully-qualified class name, e.g.
 * `"com.sharpshooter.client.engine.screens.SessionMessage.AssistantText"`.
 * [legacyNames] maps those names to the current subclass serializers.
 */
@Serializable
@Immutable
sealed class SessionMessage {

    /**
     * Assistant text bubble with an optional [check] result.
     */
    @Serializable
    @Immutable
    data class AssistantText(
        val text: String,
        val check: AnswerCheck? = null,
    ) : SessionMessage()

    /**
     * The body is nullable with no default, so JSON for this type must still carry the key, even
     * when its value is null.
     */
    @Serializable
    @Immutable
    data class ErrorMessage(
        val label: String,
        val body: String?,
    ) : SessionMessage()

    /**
     * The module must be installed on the Json instance that decodes old history. Plain
     * SessionMessage.serializer() alone rejects the old names.
     */
    companion object {
        /**
         * Module that maps the old discriminator names
         * (`com.sharpshooter.client.engine.screens.SessionMessage.X`) to
         * the corresponding current subclass serializer. Pass it via
         * `Json { serializersModule = SessionMessage.legacyNames }`.
         */
        val legacyNames: SerializersModule = SerializersModule {
            // Consulted only when a discriminator matches no registered subclass name, so current
            // names still resolve normally. Returning null for any other name makes decoding fail
            // instead of guessing a type.
            polymorphicDefaultDeserializer(SessionMessage::class) { classifier ->
                when (classifier) {
                    "com.sharpshooter.client.engine.screens.SessionMessage.AssistantText" ->
                        AssistantText.serializer()
                    "com.sharpshooter.client.engine.screens.SessionMessage.ErrorMessage" ->
                        ErrorMessage.serializer()
                    else -> null
                }
            }
        }
    }
}
