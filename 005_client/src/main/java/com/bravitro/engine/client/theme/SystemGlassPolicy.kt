package com.bravitro.engine.client.theme

import androidx.compose.runtime.Immutable

/**
 * Glass material policy derived from OS accessibility settings.
 *
 * @property transparencyReduced true when the OS "Reduce Transparency" accessibility
 *   setting is active.
 * @property contrastIncreased true when the OS "Increase Contrast" accessibility
 *   setting is active.
 */
@Immutable
data class SystemGlassPolicy(
    val transparencyReduced: Boolean,
    val contrastIncreased: Boolean,
)
