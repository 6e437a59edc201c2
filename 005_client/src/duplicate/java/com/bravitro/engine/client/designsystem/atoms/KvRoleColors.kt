package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * A role palette: the container fill and the content color drawn on it.
 */
@Immutable
data class KvRoleColors(
    val container: Color,
    val content: Color,
)
