/*
 * Encodes a WorkflowPhase as a plain string holding its name, and decodes through
 * WorkflowPhase.fromName, so both directions must agree on the same names.
 */
package com.bravitro.engine.core.state

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes a WorkflowPhase as its name string.
 */
internal object WorkflowPhaseSerializer : KSerializer<WorkflowPhase> {
    /**
     * The STRING primitive kind makes formats such as JSON write a bare string instead of an
     * object.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        "WorkflowPhase",
        kotlinx.serialization.descriptors.PrimitiveKind.STRING
    )

    override fun serialize(encoder: Encoder, value: WorkflowPhase) {
        encoder.encodeString(value.name)
    }

    override fun deserialize(decoder: Decoder): WorkflowPhase {
        return WorkflowPhase.fromName(decoder.decodeString())
    }
}
