package com.bravitro.engine.api.sse

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Wire↔enum mapping for [SessionEventType], by each entry's serial name; decoding also takes its
 * [SessionEventType.wireType].
 *
 * The deserializer never throws on an unrecognized `type` — it falls back to
 * [SessionEventType.UNKNOWN], so a newer event type does not break reading the stream.
 */
object SessionEventTypeSerializer : KSerializer<SessionEventType> {
    /**
     * Describes the type as a plain string, so it appears on the wire as a bare JSON string rather
     * than an object.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("SessionEventType", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: SessionEventType) = encoder.encodeString(value.serialName)

    /**
     * A missing serial name gives UNKNOWN instead of an exception, so events from a newer engine
     * still decode. Encoding UNKNOWN, though, writes UNKNOWN's own serial name, not the original
     * wire value.
     */
    override fun deserialize(decoder: Decoder): SessionEventType =
        BY_SERIAL_NAME[decoder.decodeString()] ?: SessionEventType.UNKNOWN

    /** `serialName → entry` and `wireType → entry`, derived once from [SessionEventType.entries]. */
    private val BY_SERIAL_NAME: Map<String, SessionEventType> =
        SessionEventType.entries
            .associateBy { it.serialName } + SessionEventType.entries.associateBy { it.wireType }
}
