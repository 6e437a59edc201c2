package com.bravitro.engine.client.platform

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.GenericFontFamily
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.text.platform.Typeface
import org.jetbrains.skia.Data
import org.jetbrains.skia.FontMgr

/**
 * Makes the generic families resolve to a font that actually exists.
 *
 * For every generic family the stock resolver cannot resolve, a new
 * resolver is built that has the bundled `/fonts/DejaVuSans.ttf`
 * registered under that family's alias.
 */
object DesktopFontFallback {

    const val DEJAVU_SANS_PATH = "/fonts/DejaVuSans.ttf"
    const val DEJAVU_LICENSE_PATH = "/fonts/DejaVuSans-LICENSE.txt"

    /**
     * Every family listed here needs a case in fallbackAliasFor, or createResolver fails.
     */
    private val genericFamilies = listOf(
        FontFamily.SansSerif,
        FontFamily.Serif,
        FontFamily.Monospace,
    )

    /**
     * The resolver to install, or `null` when every generic family
     * already resolves (the stock composition-local is kept). Resolved
     * once per process.
     */
    val resolver: FontFamily.Resolver? by lazy { createResolver() }

    /** Alias a generic family's fallback face is registered under. */
    private fun fallbackAliasFor(family: GenericFontFamily): String =
        when (family) {
            // All three aliases are backed by the single DejaVu Sans face loaded in
            // createResolver.
            FontFamily.SansSerif -> "DejaVu Sans"
            FontFamily.Serif -> "DejaVu Serif"
            FontFamily.Monospace -> "DejaVu Sans Mono"
            else -> error("no fallback alias for ${family.name}")
        }

    /**
     * Any exception thrown while resolving counts as unresolved.
     */
    private fun canResolveFamily(
        family: FontFamily,
        resolver: FontFamily.Resolver,
    ): Boolean =
        runCatching { resolver.resolve(family) }.isSuccess

    private fun createResolver(): FontFamily.Resolver? {
        val base = createFontFamilyResolver()
        val unresolved = genericFamilies.filterNot { canResolveFamily(it, base) }
        if (unresolved.isEmpty()) {
            // Every generic family already resolves: keep the stock resolver unchanged.
            return null
        }
        // A missing or unparsable font throws here, inside lazy. The failure reaches whoever reads
        // resolver, and the next read tries again.
        val dejaVu = checkNotNull(
            DesktopFontFallback::class.java.getResourceAsStream(DEJAVU_SANS_PATH),
        ) { "$DEJAVU_SANS_PATH is not packaged" }
            .use { it.readBytes() }
            .let { bytes -> FontMgr.default.makeFromData(Data.makeFromBytes(bytes)) }
            ?: error("$DEJAVU_SANS_PATH is not a font")
        // Register the bundled face under the alias of each unresolved family.
        val fallback = createFontFamilyResolver()
        unresolved.forEach { generic ->
            fallback.resolve(FontFamily(Typeface(dejaVu, fallbackAliasFor(generic))))
        }
        // Probe the DejaVu-backed resolver so this warning only
        // claims the families it really could not fix.
        val stillUnresolved = unresolved.filterNot { canResolveFamily(it, fallback) }
        // Printed at most once per process, since the resolver is created lazily.
        System.err.println(
            "[font] no system font for ${unresolved.joinToString { it.name }}: drawn with the " +
                "bundled DejaVu Sans" +
                if (stillUnresolved.isEmpty()) {
                    ""
                } else {
                    "; still unresolved: ${stillUnresolved.joinToString { it.name }}"
                },
        )
        // Returned even when some families are still unresolved.
        return fallback
    }
}
