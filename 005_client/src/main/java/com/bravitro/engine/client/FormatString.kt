package com.bravitro.engine.client

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.strings.UiText

/** [key]'s text in the current language with [args] filled in; a plural key ("one=…|other=…") takes the form of its count. */
@Composable
fun formatString(key: UiText, vararg args: Any): String = LocalStringResolver.current.let { strings ->
    val count = args.singleOrNull() as? Int
    if (count != null && "other=" in strings.getValue(key)) strings.plural(key, count) else strings.resolve(key, *args)
}
