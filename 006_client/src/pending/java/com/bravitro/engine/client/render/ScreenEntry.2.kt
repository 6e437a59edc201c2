package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.CoroutineScope

/** A screen to capture and the factory that builds its content. */
internal class ScreenEntry(
    val name: String,
    val click: String? = null,
    val whole: Boolean = true,
    val anchor: String? = null,
    val screen: (StringResolver, CoroutineScope) -> @Composable () -> Unit,
)
