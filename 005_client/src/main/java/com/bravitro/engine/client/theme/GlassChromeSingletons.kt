/*
 * Holds one composable lambda for chrome content, shared through this object.
 */
package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable

object GlassChromeSingletons {
    val chromeContent: @Composable () -> Unit = renderChrome@{
    }
}
