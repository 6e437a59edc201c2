package com.bravitro.engine.client.backdrop

import androidx.compose.runtime.compositionLocalOf
import com.bravitro.engine.api.client.MarkLayout

/** The host's mark for [LivingMark]; none provided draws the placeholder painter instead. */
internal val LocalMarkLayout = compositionLocalOf<MarkLayout?> { null }
