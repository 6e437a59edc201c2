package com.bravitro.engine.client

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.strings.UiText

/** [key]'s text in the current language with [args] filled in. */
@Composable
fun formatString(key: UiText, vararg args: Any): String = LocalStringResolver.current.resolve(key, *args)
