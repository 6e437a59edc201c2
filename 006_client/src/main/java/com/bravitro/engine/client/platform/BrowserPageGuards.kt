/*
 * Draws nothing, because outside the browser there is no page to guard.
 */
package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable

@Composable
public fun BrowserPageGuards() {
    // Outside the browser there is no page to guard.
}
