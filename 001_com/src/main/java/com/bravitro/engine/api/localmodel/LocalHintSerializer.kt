package com.bravitro.engine.api.localmodel

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.quiz.QuizAsks
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.RouteOutcome
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder

/**
 * Writes a [LocalHint] through its wire form and reads it back leniently: names that match no known value are
 * dropped, the missing asks are capped and the elapsed time is clamped to a finite, bounded range.
 */
object LocalHintSerializer : KSerializer<LocalHint> {

    private const val MAX_ELAPSED_MILLISECONDS = 60_000

    override val descriptor: SerialDescriptor = LocalHintWire.serializer().descriptor

    override fun serialize(encoder: Encoder, value: LocalHint) {
        // Enum names go out as plain strings so a reader can drop any it does not know.
        encoder.encodeSerializableValue(
            LocalHintWire.serializer(),
            LocalHintWire(
                outcome = value.outcome?.name,
                effort = value.effort?.name,
                missing = value.missing?.map { it.name },
                elapsedMs = value.elapsedMs?.toDouble(),
            ),
        )
    }

    override fun deserialize(decoder: Decoder): LocalHint {
        val wire = if (decoder is JsonDecoder) {
            // The element is read before decoding so a malformed hint can fall back without
            // leaving the decoder half consumed.
            val element = decoder.decodeJsonElement()
            // A JSON hint that cannot be decoded yields an empty hint rather than a decoding error.
            runCatching { EngineJson.json().decodeFromJsonElement(LocalHintWire.serializer(), element) }
                .getOrElse { return LocalHint() }
        } else {
            // Outside JSON a malformed hint still throws.
            decoder.decodeSerializableValue(LocalHintWire.serializer())
        }
        // Names are matched exactly and case-sensitively; a name no entry carries becomes null,
        // and unknown asks are dropped before the cap applies.
        return LocalHint(
            outcome = RouteOutcome.entries.firstOrNull { it.name == wire.outcome },
            effort = EffortLevel.entries.firstOrNull { it.name == wire.effort },
            missing = wire.missing
                ?.mapNotNull { name -> QuizAsks.entries.firstOrNull { it.name == name } }
                ?.take(LocalHintPrompts.MAX_ASKS),
            elapsedMs = wire.elapsedMs
                ?.takeIf { it.isFinite() }
                ?.coerceIn(0.0, MAX_ELAPSED_MILLISECONDS.toDouble())
                ?.toInt(),
        )
    }
}
