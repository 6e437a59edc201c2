package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable

/** Does nothing on the JVM. */
@Composable
fun ProtectFromScreenCapture() {
}
