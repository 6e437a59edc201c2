package com.bravitro.engine.client.notice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

@Immutable
data class UserNotice(
    val key: String,
    val kind: NoticeKind,
    val message: BannerText,
    val title: BannerText? = null,
    val presentation: NoticePresentation = NoticePresentation.Capsule,
    val actions: List<NoticeAction> = emptyList(),
    val autoDismissMs: Long? = kind.autoDismissMs,
    val onDismiss: (() -> Unit)? = null,
) {
    /**
     * Zero, one or two actions are allowed; a third throws IllegalArgumentException at
     * construction.
     */
    init {
        require(actions.size <= 2) { "A notice carries at most 2 actions: $key" }
    }
}

/** Resolves [banner] to display text with the string resolver provided by the composition. */
@Composable
fun resolve(banner: BannerText): String {
    // The resolver is read from the composition, so the text follows the active locale and plural
    // rules on recomposition.
    val resolver = LocalStringResolver.current
    return banner.resolve(resolver)
}

/** Builds a [BannerText] from a string id and its format arguments. */
fun messageOf(key: UiText, vararg args: Any): BannerText = BannerText.Resource(key, args.toList())

/** The notice text of this string id. */
fun UiText.messageOf(): BannerText = messageOf(this)
