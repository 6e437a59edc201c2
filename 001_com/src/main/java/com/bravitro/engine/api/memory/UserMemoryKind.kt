package com.bravitro.engine.api.memory

import kotlinx.serialization.Serializable

/**
 * Two-value taxonomy of user-memory facts.
 *
 * Wire form is the constant name.
 */
@Serializable
enum class UserMemoryKind { SELF, PREFERENCE }
