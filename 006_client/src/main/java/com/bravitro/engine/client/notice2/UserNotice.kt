/*
 * Bundles the content, severity, placement, buttons and lifetime of one notice into an immutable
 * value that the presenter queues by key.
 *
 * Turns an Alert into display text using the StringResolver from AppLocals, and builds keyed
 * ActionMessage alerts whose format arguments are kept for resolution later.
 */
package com.bravitro.engine.client.notice2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * A notice as a value: what to say, how important it is, how it wants to be placed, and how
 * long it stays.
 *
 * The [key] is identity: re-posting it replaces the queued notice with that key rather than
 * stacking a second one.
 */
@Immutable
data class UserNotice(
    val key: String,
    val kind: NoticeLevel,
    val message: Alert,
    val title: Alert? = null,
    val presentation: CardPlacement = CardPlacement.Capsule,
    val actions: List<NoticeAction> = emptyList(),
    /**
     * Defaults to the [NoticeLevel.autoDismissMs] of [kind].
     */
    val autoDismissMs: Long? = kind.autoDismissMs,
    val onDismiss: (() -> Unit)? = null,
    val opened: Boolean = false,
) {
    /**
     * Construction throws IllegalArgumentException for three or more actions, so every notice,
     * including copies, holds zero to two actions.
     */
    init {
        // More than two actions are refused rather than truncated.
        require(actions.size <= 2) { "A notice carries at most 2 actions: $key" }
    }
}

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
