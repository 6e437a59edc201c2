/*
 * Converts a kotlin.time.Instant to and from a single JSON string: serialize writes the Instant's
 * toString form, and deserialize parses that text back.
 */
package com.bravitro.engine.api.json

import kotlin.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object InstantSerializer2 : KSerializer<Instant> {
  override val descriptor: SerialDescriptor =
    PrimitiveSerialDescriptor("com.bravitro.engine.api.json.Instant", PrimitiveKind.STRING)

  override fun serialize(encoder: Encoder, value: Instant) {
    encoder.encodeString(value.toString())
  }

  /**
   * Instant.parse throws on text it cannot read, so one malformed timestamp fails the whole
   * decode.
   */
  override fun deserialize(decoder: Decoder): Instant =
    Instant.parse(decoder.decodeString())
}
