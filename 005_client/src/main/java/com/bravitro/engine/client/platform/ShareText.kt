package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable

/** Text sharing is not available on the JVM; always null. */
@Composable
fun rememberShareText(): ((nicename: String, markdown: String) -> Unit)? = null
