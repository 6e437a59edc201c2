package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.CoroutineScope

// A named screen and the factory of its composable content.
private class ScreenEntry(
    val name: String,
    val content: (StringResolver, CoroutineScope) -> @Composable () -> Unit,
)
