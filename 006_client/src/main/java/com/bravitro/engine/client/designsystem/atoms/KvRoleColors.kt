package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * The container and content colour of a role.
 */
@Immutable
data class KvRoleColors(
    val container: Color,
    val content: Color,
)
