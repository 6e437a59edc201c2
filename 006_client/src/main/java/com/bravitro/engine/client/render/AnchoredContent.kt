package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.CoroutineScope

/** A named content factory with an optional anchor and click target. */
private class AnchoredContent(
    val name: String,
    val anchor: String? = null,
    val click: String? = null,
    val content: (StringResolver, CoroutineScope) -> @Composable () -> Unit,
)
