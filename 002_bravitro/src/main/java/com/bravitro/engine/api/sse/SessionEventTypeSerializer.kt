package com.bravitro.engine.api.sse

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Maps each event type to and from its string tag. Decoding also takes each type's wire type
 * (`session_error`, `agent_event`) and never throws for a tag it does not recognise.
 */
object SessionEventTypeSerializer : KSerializer<SessionEventType> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor(serialName = "SessionEventType", kind = PrimitiveKind.STRING)
    private val typesBySerialName: Map<String, SessionEventType> =
        SessionEventType.entries.associateBy { it.serialName } + SessionEventType.entries.associateBy { it.wireType }

    /** Encode [value] using its [SessionEventType.serialName]. */
    fun writeValue(encoder: Encoder, value: SessionEventType) {
        encoder.encodeString(value.serialName)
    }

    /**
     * Decode a tag to its enum value. Tags this client does not recognise
     * decode to [SessionEventType.UNKNOWN].
     */
    fun readValue(decoder: Decoder): SessionEventType {
        val tag = decoder.decodeString()
        // The received tag is dropped here. Re-encoding an UNKNOWN writes UNKNOWN's own tag, not
        // the one that arrived.
        return typesBySerialName[tag] ?: SessionEventType.UNKNOWN
    }

    override fun serialize(encoder: Encoder, value: SessionEventType) {
        writeValue(encoder, value)
    }

    override fun deserialize(decoder: Decoder): SessionEventType {
        return readValue(decoder)
    }
}
