/*
 * Serializable enum of two message kinds, encoded by kotlinx.serialization under their constant
 * names.
 */
package com.bravitro.engine.api.sse

import kotlinx.serialization.Serializable

@Serializable
enum class AssistantMessageKind { CONTENT, ACTIVITY }
