package com.bravitro.engine.client.notice

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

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
