package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable

/**
 * Screen-capture protection; has no effect on this platform.
 */
@Composable
fun ProtectFromScreenCapture() {
}
