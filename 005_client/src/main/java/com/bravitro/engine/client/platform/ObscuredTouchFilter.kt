package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable

/** Desktop stub: does nothing. */
@Composable
fun RefuseObscuredTouches() {
}
