/*
 * Wraps ReflexionItem entries for serialization; a missing reflections key decodes as an empty
 * list.
 */
package com.bravitro.engine.api.reflexion

import kotlinx.serialization.Serializable

@Serializable
data class ReflexionListResponse(
    val reflections: List<ReflexionItem> = emptyList(),
)
