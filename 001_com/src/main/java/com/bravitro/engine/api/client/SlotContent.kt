/*
 * Defines the closed set of things a slot can display, each variant serialized under its short
 * SerialName as the polymorphic type tag, so renaming one changes the serialized form.
 */
package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What a slot shows. */
@Serializable
public sealed interface SlotContent {
    @Serializable @SerialName("empty") public data object Empty : SlotContent
    @Serializable @SerialName("loading") public data object Loading : SlotContent
    @Serializable @SerialName("text") public data class Text(val body: String) : SlotContent
    @Serializable @SerialName("list") public data class ItemList(val items: List<String>) : SlotContent
    /**
     * Pairs are held in a map, so duplicate keys cannot be represented.
     */
    @Serializable @SerialName("kv") public data class KeyValues(val pairs: Map<String, String>) : SlotContent
}
