package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.CoroutineScope

// One named frame: optional anchor and click targets, and a factory that builds its composable content.
private class ScreenEntry(
    val name: String,
    val anchor: String? = null,
    val click: String? = null,
    val content: (StringResolver, CoroutineScope) -> @Composable () -> Unit,
)
