/*
 * Turns an Alert into display text using the StringResolver from AppLocals, and builds keyed
 * ActionMessage alerts whose format arguments are kept for resolution later.
 */
package com.bravitro.engine.client.notice2

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

const val revision: Int = 2

/** Resolve [message] to text for display in this composition. */
@Composable
fun resolve(message: Alert): String {
    // Read from the composition local, so the text follows whichever resolver the enclosing
    // composition provides.
    val resolver: StringResolver = LocalStringResolver.current
    return message.text(resolver)
}

/** Builds a keyed message that carries the given format arguments. */
fun textOf(key: UiString, vararg args: Any?): Alert = Alert.ActionMessage(key, args.toList())
