/*
 * Builds a Markdown review of every colour scheme the theme code can produce, then has
 * SchemeReviewFrames render frames beside it. writeReport resolves the token map and builds every
 * scheme through buildRole. It computes each scheme's contrast pairs once through buildChecks and
 * reuses that map for the accents table, the offender count and the per-scheme contrast sections.
 * Every table walks the same deduplicated scheme list, so the rows keep its order. The returned
 * count adds the report's failing required pairs to the count the frame renderer returns.
 */
package com.bravitro.engine.client.render

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.toArgb
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.screens.control
import com.bravitro.engine.client.screens.controlContainer
import com.bravitro.engine.client.screens.hasStripes
import com.bravitro.engine.client.theme.Background
import com.bravitro.engine.client.theme.ColorParser
import com.bravitro.engine.client.theme.EngineColorScheme
import com.bravitro.engine.client.theme.SharpshooterModeColors
import com.bravitro.engine.client.theme.SharpshooterRunStateColors
import com.bravitro.engine.client.theme.ThemeStyle
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.client.theme.resolveScheme
import com.bravitro.engine.client.theme.stripeAlpha
import com.materialkolor.hct.Hct
import java.io.File
import kotlin.math.abs
import kotlin.math.min

/**
 * Writes a Markdown review of every colour scheme: the accents, the retired
 * accents, the Material roles side by side and the contrast of the pairs
 * each scheme draws. Frames are rendered into a folder beside the report.
 */
object SchemeReviewRenderer {

    /**
     * Used three ways: as the Markdown file name, as the name of the frames folder inside dir, and
     * as the tag on the console summary line.
     */
    const val REPORT_NAME = "scheme-review"

    /** Contrast floors: text, and glyphs or other non-text content. */
    private const val MIN_TEXT_RATIO = 4.5
    /**
     * Pairs drawn as glyphs, outlines and markers take this lower floor; every text pair takes
     * MIN_TEXT_RATIO.
     */
    private const val MIN_GRAPHIC_RATIO = 3.0

    /** The seeds the custom scheme is composed from. */
    private val SEED_COLORS = listOf(
        customColor,
        Color.White,
        Color.Black,
        Color(0xFFFFFF00),
        Color(0xFF808080),
        Color(0xFF000080),
        Color(0xFFFFD1DC),
    )

    /** Retired accents by stored name, with their seed colour. */
    private val NAMED_ACCENTS = mapOf(
        "IconPrimary" to Color(0xFFFF7100),
        "IconGround" to Color(0xFF023BA4),
        "IconDeep" to Color(0xFF071B40),
        "Violet" to Color(0xFF7C4DFF),
        "Rose" to Color(0xFFB4436C),
        "Amber" to Color(0xFFB97500),
        "Gold" to Color(0xFF8B7600),
        "Lime" to Color(0xFF828A00),
        "Sky" to Color(0xFF29A8F0),
    )

    /** Every role shown in the roles table, with how to read it from a scheme. */
    private val ROLES: List<Pair<String, (EngineColorScheme) -> Color>> = listOf(
        "primary" to { s: EngineColorScheme -> s.primary },
        "onPrimary" to { s: EngineColorScheme -> s.onPrimary },
        "primaryContainer" to { s: EngineColorScheme -> s.primaryContainer },
        "onPrimaryContainer" to { s: EngineColorScheme -> s.onPrimaryContainer },
        "secondary" to { s: EngineColorScheme -> s.secondary },
        "onSecondary" to { s: EngineColorScheme -> s.onSecondary },
        "secondaryContainer" to { s: EngineColorScheme -> s.secondaryContainer },
        "onSecondaryContainer" to { s: EngineColorScheme -> s.onSecondaryContainer },
        "tertiary" to { s: EngineColorScheme -> s.tertiary },
        "onTertiary" to { s: EngineColorScheme -> s.onTertiary },
        "tertiaryContainer" to { s: EngineColorScheme -> s.tertiaryContainer },
        "onTertiaryContainer" to { s: EngineColorScheme -> s.onTertiaryContainer },
        "background" to { s: EngineColorScheme -> s.background },
        "onBackground" to { s: EngineColorScheme -> s.onBackground },
        "surface" to { s: EngineColorScheme -> s.surface },
        "onSurface" to { s: EngineColorScheme -> s.onSurface },
        "surfaceVariant" to { s: EngineColorScheme -> s.surfaceVariant },
        "onSurfaceVariant" to { s: EngineColorScheme -> s.onSurfaceVariant },
        "error" to { s: EngineColorScheme -> s.error },
        "onError" to { s: EngineColorScheme -> s.onError },
        "errorContainer" to { s: EngineColorScheme -> s.errorContainer },
        "onErrorContainer" to { s: EngineColorScheme -> s.onErrorContainer },
        "outline" to { s: EngineColorScheme -> s.outline },
        "outlineVariant" to { s: EngineColorScheme -> s.outlineVariant },
        "scrim" to { s: EngineColorScheme -> s.scrim },
        "inverseSurface" to { s: EngineColorScheme -> s.inverseSurface },
        "inverseOnSurface" to { s: EngineColorScheme -> s.inverseOnSurface },
        "inversePrimary" to { s: EngineColorScheme -> s.inversePrimary },
        "surfaceTint" to { s: EngineColorScheme -> s.surfaceTint },
        "surfaceContainerLowest" to { s: EngineColorScheme -> s.surfaceContainerLowest },
        "surfaceContainerLow" to { s: EngineColorScheme -> s.surfaceContainerLow },
        "surfaceContainer" to { s: EngineColorScheme -> s.surfaceContainer },
        "surfaceContainerHigh" to { s: EngineColorScheme -> s.surfaceContainerHigh },
        "surfaceContainerHighest" to { s: EngineColorScheme -> s.surfaceContainerHighest },
        "surfaceBright" to { s: EngineColorScheme -> s.surfaceBright },
        "surfaceDim" to { s: EngineColorScheme -> s.surfaceDim },
        "control" to { s: EngineColorScheme -> s.controlContainer },
        "onControl" to { s: EngineColorScheme -> s.control },
    )

    /** Writes the report plus frames and returns how many required pairs sit
     *  below their floor, summed over every scheme, plus the frame renderer's count. */
    fun writeReport(palette: String, dir: File): Int {
        // Point java.util.prefs at the storeshots preferences factory.
        System.setProperty(
            "java.util.prefs.PreferencesFactory",
            MemoryPreferencesFactory::class.java.name,
        )

        // Only "kvinta" gets past paletteFor; any other name throws IllegalStateException before
        // anything is written.
        val tokens = paletteFor(palette)
        // Creates dir and any missing parents so the writeText call at the end has somewhere to
        // write; the frames folder inside it is left to the frame renderer.
        dir.mkdirs()
        val lines = StringBuilder()
        lines.append("# $palette: accents, roles and contrast\n\n")
        lines.append(
            "Tokens: " + tokens.entries.joinToString {
                "`${it.key}`=`${it.value}`"
            } + "\n",
        ).append('\n')

        // The scheme with no stored style, light and dark; then every available
        // style over every background, light and dark, the custom one per seed.
        val accentChips = buildList {
            // Light comes first here, so the two unstyled chips lead the list, and distinctBy
            // later keeps them over any swatch with the same description.
            for (isLight in listOf(true, false)) {
                // A null stored style lets resolveStyle choose the default style for the
                // lightness, and a null background passes no Background to resolveVariant.
                add(buildRole(tokens, ColorParser.resolve(tokens, null, !isLight), isLight, null))
            }
        }
        // Styles the tokens cannot supply are dropped before any scheme is built for them.
        val styles = ThemePalette.entries
            .filter { ColorParser.matches(tokens, it) }
        val swatches = buildList {
            // Custom is built once per seed and every other style once with a null seed. Each then
            // runs dark before light over every Background, so Custom yields 7 × 2 × the
            // number of backgrounds chips and each other style 2 × that number.
            for (d in styles) for (seed in if (d == ThemePalette.Custom) SEED_COLORS else listOf(null)) for (isLight in listOf(false, true)) for (bg in Background.entries) add(
                buildRole(tokens, d, isLight, bg, seed),
            )
        }
        // Deduplicates by the description string, keeping the first occurrence, so two chips that
        // describe alike are reviewed once.
        val palettes = (accentChips + swatches).distinctBy { it.describe() }
        // Built once here so the offender count, the accents table and the contrast sections all
        // read the same checks.
        val checksByPalette = palettes.associateWith { buildChecks(it.variant, !it.dark) }

        // Counts every pair for which isBelowMinContrast is true, over all schemes; a pair failing
        // in several schemes counts once per scheme.
        val offenders = checksByPalette.values.sumOf { checks ->
            checks.count { it.isBelowMinContrast() }
        }

        // One row per scheme, in the order of the deduplicated list.
        lines.append("## Accents\n\n")
        lines.append(
            "The colour itself (`control`) with its label, the tone of it Material " +
                "draws as text (`primary`), and the scheme's lowest required pair.\n\n",
        )
        lines.append(
            "| Scheme | control | onControl | ratio | primary | onPrimary | ratio | " +
                "primary on background | primary on highest container | control on background " +
                "(reported) | lowest required pair |\n",
        )
        // Eleven separator cells, one per header column above, so the Markdown table parses.
        lines.append("|---|---|---|---|---|---|---|---|---|---|---|\n")
        for (palette in palettes) {
            val v = palette.variant
            val checks = checksByPalette.getValue(palette)
            // Ranks the floored pairs by ratio divided by floor, so text and glyph pairs compare
            // fairly. A text pair at 4.0 against 4.5 scores 0.89, and a glyph pair at 2.8 against
            // 3.0 scores 0.93, so the text pair is named as lowest. buildChecks always adds
            // floored pairs, so minBy never sees an empty list.
            val worst = checks
                .filter { it.floor != null }
                .minBy { it.contrastRatio() / checkNotNull(it.floor) }
            // Printed as the label, the ratio to two decimals and its floor, for example
            // "onPrimary on primary…: 4.10 of 4.5".
            val worstCell = "${worst.use}: ${"%.2f".format(worst.contrastRatio())} " +
                "of ${worst.floor}"
            lines.append(
                "| ${palette.describe()} | ${v.controlContainer.hex()} | ${v.control.hex()} " +
                    "| ${ratio(v.control, v.controlContainer)} " +
                    "| ${v.primary.hex()} | ${v.onPrimary.hex()} " +
                    "| ${ratio(v.onPrimary, v.primary)} " +
                    "| ${ratio(v.primary, v.background)} " +
                    "| ${ratio(v.primary, v.surfaceContainerHighest)} " +
                    "| ${ratio(v.controlContainer, v.background)} " +
                    "| $worstCell |\n",
            )
        }

        // For each retired name this section shows the colour its stored value now maps to and,
        // for comparison, the remaining colour closest in HCT hue.
        lines.append("\n## Retired accents\n\n")
        lines.append(
            "A stored pick of a retired accent reads as a remaining one " +
                "(ThemeAccent.RETIRED); beside it, the system colour nearest " +
                "the retired seed in hue.\n\n",
        )
        lines.append(
            "| Retired | its seed | hue | reads as | that colour | hue | nearest by hue |\n",
        )
        lines.append("|---|---|---|---|---|---|---|\n")
        // Icon, Platform, Brown, Graphite and Custom are left out, so the nearest-hue column only
        // names one of the other palette entries.
        val remaining = ThemePalette.entries.filter {
            it !in setOf(
                ThemePalette.Icon,
                ThemePalette.Platform,
                ThemePalette.Brown,
                ThemePalette.Graphite,
                ThemePalette.Custom,
            )
        }
        // NAMED_ACCENTS is a map literal, so rows follow its listed order.
        for ((name, seed) in NAMED_ACCENTS) {
            // getValue throws NoSuchElementException if retiredMapping has no entry for a name
            // listed in NAMED_ACCENTS.
            val mapped = ThemePalette.ALIASES.getValue(name)
            // Compares each remaining entry's lightValue with the retired seed by wheel distance,
            // and minBy keeps the first entry on a tie.
            val nearest = remaining.minBy { hueDistance(hueOf(Color(it.lightValue)), hueOf(seed)) }
            lines.append(
                "| $name | ${seed.hex()} | ${"%.0f".format(hueOf(seed))} " +
                    "| $mapped | ${Color(mapped.lightValue).hex()} " +
                    "| ${"%.0f".format(hueOf(Color(mapped.lightValue)))} | $nearest |\n",
            )
        }

        // Roles are shown for the accent chips and for the Icon scheme.
        val rolePalettes = palettes.filter { it in accentChips || it.kind == ThemePalette.Icon }
        // Each chip in rolePalettes becomes a column and each entry of ROLES a row, in ROLES
        // order.
        lines.append("\n## Roles\n\n")
        // The header gets one column per role scheme, labelled by its description.
        lines.append("| Role | " + rolePalettes.joinToString(" | ") { it.describe() } + " |\n")
        // One "---|" per scheme column after the Role column's "|---|", so every row has the same
        // cell count.
        lines.append("|---|" + rolePalettes.joinToString("") { "---|" } + "\n")
        for ((name, getter) in ROLES) {
            // Each cell applies that role's getter to the chip's variant and prints it as
            // six-digit hex.
            lines.append("| $name | " + rolePalettes.joinToString(" | ") { getter(it.variant).hex() } + " |\n")
        }

        // A section for each scheme, in list order; role schemes list every pair, the rest only
        // their failures.
        for (palette in palettes) {
            val checks = checksByPalette.getValue(palette)
            // Role schemes show every pair; the others only the pairs under their floor.
            val shown = checks.filter { palette in rolePalettes || it.isBelowMinContrast() }
            // A scheme that is not a role scheme and has no failing pair gets no section at all.
            if (shown.isEmpty()) continue
            lines.append(
                "\n## Contrast: ${palette.describe()}${if (palette in rolePalettes) "" else " (the pairs under their floor)"}\n\n",
            )
            // The sixth column is left unnamed and holds the status word.
            lines.append("| Pair | Text / glyph | Under | Ratio | Floor | |\n")
            lines.append("|---|---|---|---|---|---|\n")
            for (row in shown) {
                // The null check comes first, so a reported-only pair always reads "info" and
                // never "FAIL".
                val status = when {
                    row.floor == null -> "info"
                    row.isBelowMinContrast() -> "FAIL"
                    else -> "pass"
                }
                // hex() drops alpha, so a translucent foreground such as onSurface at 38% is first
                // composited over its background. The cell then shows the colour actually seen,
                // not the opaque source.
                val shownForeground = if (row.fg.alpha < 1f) {
                    row.fg.compositeOver(row.bg)
                } else {
                    row.fg
                }
                // The floor cell prints "-" for reported-only pairs.
                lines.append(
                    "| ${row.use} | ${shownForeground.hex()} " +
                        "| ${row.bg.hex()} | ${"%.2f".format(row.contrastRatio())} " +
                        "| ${row.floor ?: "-"} | $status |\n",
                )
            }
        }

        // The report goes to dir as scheme-review.md and replaces any earlier file with that name.
        val out = File(dir, "$REPORT_NAME.md")
        out.writeText(lines.toString())
        // The summary counts schemes after deduplication and only report offenders; the frame
        // count is added after this line.
        println("[$REPORT_NAME] ${out.absolutePath}: $offenders required pair(s) below their floor in ${palettes.size} schemes")
        // Frames render only after the Markdown has been written, into the scheme-review folder
        // inside dir, and their count is added to the return value.
        return offenders + renderSchemeReviewFrames(tokens, File(dir, REPORT_NAME))
    }

    private fun paletteFor(palette: String): Map<String, String> {
        // check throws IllegalStateException carrying this message, which stops writeReport before
        // the directory is created.
        check(palette == "kvinta") { "$palette gives no palette (ThemePaletteTokens); only kvinta does" }
        return ComponentFactory.flavorSpec.defaultThemeTokens
    }

    /**
     * The mask keeps the RGB bits and drops alpha, and %06X pads to six upper-case digits, so
     * opaque blue (ARGB 0xFF0000FF) prints as "#0000FF".
     */
    fun Color.hex(): String = "#%06X".format(toArgb() and 0xFFFFFF)

    /** The contrast of two colours, to two decimals. */
    private fun ratio(foreground: Color, background: Color): String =
        "%.2f".format(ContrastCheck("", foreground, background, null).contrastRatio())

    /** One scheme built the way it is drawn. */
    private fun buildRole(
        tokens: Map<String, String>,
        style: ThemePalette,
        isLight: Boolean,
        background: Background?,
        seed: Color? = null,
    ): ColorChip {
        // The variant depends on the background choice, the style and the lightness; a null
        // background is passed through as it stands.
        val v = ColorParser.resolveColor(tokens, background, style, !isLight)
        // The chip keeps the style, seed, lightness, the resolved variant and the scheme that
        // buildScheme builds from the tokens, the Platform scheme for the same lightness, that
        // variant and the optional seed.
        return ColorChip(
            style,
            seed,
            !isLight,
            v,
            resolveScheme(
                tokens,
                !isLight,
                ThemeStyle.Platform,
                EngineColorScheme.fromAccent(ThemePalette.Platform, !isLight),
                style,
                seed,
            ),
        )
    }

    /**
     * HCT hue in degrees, which hueDistance treats as a position on a 0–360 wheel.
     */
    private fun hueOf(color: Color): Double = Hct.fromInt(color.toArgb()).hue

    /** The distance between two hues around the colour wheel, in degrees. */
    private fun hueDistance(first: Double, second: Double): Double {
        // The raw gap ignores wrap-around, so the shorter way round the wheel is taken next.
        val distance = abs(first - second)
        // For hues 350 and 10 the raw gap is 340 and the result is min(340, 20) = 20.
        return min(distance, 360 - distance)
    }

    /** Every pair a scheme draws, with its floor (null = reported only). */
    private fun buildChecks(v: EngineColorScheme, isLight: Boolean): List<ContrastCheck> {
        // The order in which checks are added here is the row order of each contrast section.
        val checks = mutableListOf<ContrastCheck>()
        // Fills: the label drawn on the accent's colour itself.
        checks += ContrastCheck(
            "onControl on control (the label on a filled control: the accent's own colour)",
            v.control, v.controlContainer, MIN_TEXT_RATIO,
        )
        // Checks the accent's text tone against its own label colour, separately from the control
        // fill above.
        checks += ContrastCheck("onPrimary on primary (a label on the accent's text tone)", v.onPrimary, v.primary, MIN_TEXT_RATIO)
        checks += ContrastCheck(
            "onPrimaryContainer on primaryContainer (selected row, active controls)",
            v.onPrimaryContainer, v.primaryContainer, MIN_TEXT_RATIO,
        )
        // The remaining role pairs take the text floor.
        checks += ContrastCheck("onSecondary on secondary", v.onSecondary, v.secondary, MIN_TEXT_RATIO)
        checks += ContrastCheck("onSecondaryContainer on secondaryContainer (tonal chips)", v.onSecondaryContainer, v.secondaryContainer, MIN_TEXT_RATIO)
        checks += ContrastCheck("onTertiary on tertiary", v.onTertiary, v.tertiary, MIN_TEXT_RATIO)
        checks += ContrastCheck("onTertiaryContainer on tertiaryContainer", v.onTertiaryContainer, v.tertiaryContainer, MIN_TEXT_RATIO)
        checks += ContrastCheck("onError on error", v.onError, v.error, MIN_TEXT_RATIO)
        checks += ContrastCheck("onErrorContainer on errorContainer (error cards)", v.onErrorContainer, v.errorContainer, MIN_TEXT_RATIO)
        // Both snackbar pairs share inverseSurface as the background.
        checks += ContrastCheck("inverseOnSurface on inverseSurface (snackbar)", v.inverseOnSurface, v.inverseSurface, MIN_TEXT_RATIO)
        checks += ContrastCheck("inversePrimary on inverseSurface (snackbar action)", v.inversePrimary, v.inverseSurface, MIN_TEXT_RATIO)

        // Text on every surface plane the app paints.
        val surfaces = listOf(
            "background" to v.background,
            "surface" to v.surface,
            "surfaceContainerLowest" to v.surfaceContainerLowest,
            "surfaceContainerLow" to v.surfaceContainerLow,
            "surfaceContainer" to v.surfaceContainer,
            "surfaceContainerHigh" to v.surfaceContainerHigh,
            "surfaceContainerHighest" to v.surfaceContainerHighest,
            "surfaceBright" to v.surfaceBright,
            "surfaceVariant" to v.surfaceVariant,
        )
        // Nine planes times two text roles adds eighteen text-floor pairs.
        for ((name, surface) in surfaces) {
            checks += ContrastCheck("onSurface on $name (body text)", v.onSurface, surface, MIN_TEXT_RATIO)
            checks += ContrastCheck("onSurfaceVariant on $name (secondary text, icons)", v.onSurfaceVariant, surface, MIN_TEXT_RATIO)
        }

        // The accent, support and error colours as text on the main planes.
        val textPlanes = listOf(
            "background" to v.background,
            "surface" to v.surface,
            "surfaceContainerHigh" to v.surfaceContainerHigh,
        )
        // Each of the three planes adds five gated pairs and two reported-only ones, twenty-one
        // checks in all.
        for ((name, surface) in textPlanes) {
            checks += ContrastCheck("primary on $name (links, text buttons)", v.primary, surface, MIN_TEXT_RATIO)
            checks += ContrastCheck("secondary on $name (text)", v.secondary, surface, MIN_TEXT_RATIO)
            checks += ContrastCheck("tertiary on $name (text)", v.tertiary, surface, MIN_TEXT_RATIO)
            checks += ContrastCheck("error on $name (error text)", v.error, surface, MIN_TEXT_RATIO)
            checks += ContrastCheck("outline on $name (field edges, essential)", v.outline, surface, MIN_GRAPHIC_RATIO)
            // Alpha stays on the foreground here, so contrastRatio gets a translucent colour; the
            // floor is null, so the pair never counts as an offender.
            checks += ContrastCheck(
                "onSurface 38% on $name (disabled text; WCAG-exempt)",
                v.onSurface.copy(alpha = 0.38f), surface, null,
            )
            // The highlight is composited over the plane first, so the background passed in is
            // opaque.
            checks += ContrastCheck(
                "onSurface on primary 40% over $name (text selection: " +
                    "Compose's stock highlight, reported)",
                v.onSurface, v.primary.copy(alpha = 0.4f).compositeOver(surface), null,
            )
        }

        // The accent as text on the remaining containers.
        for ((name, surface) in listOf(
            "surfaceContainerLowest" to v.surfaceContainerLowest,
            "surfaceContainerLow" to v.surfaceContainerLow,
            "surfaceContainer" to v.surfaceContainer,
            "surfaceContainerHighest" to v.surfaceContainerHighest,
        )) {
            // Together with textPlanes this checks primary on every container plane except
            // surfaceBright and surfaceVariant.
            checks += ContrastCheck("primary on $name (links, text buttons)", v.primary, surface, MIN_TEXT_RATIO)
        }

        // Stripes paint a wash over the feed surface; text must read on each wash.
        if (v.hasStripes) {
            // Labels count stripes from one, so the first stripe reads "stripe 1".
            for ((i, stripe) in v.stripes.withIndex()) {
                // Each stripe's wash is the stripe at the lightness-dependent stripe alpha,
                // composited over surface, matching the plane text is drawn on.
                val wash = stripe.copy(alpha = stripeAlpha(isLight)).compositeOver(v.surface)
                checks += ContrastCheck(
                    "onSurface on the feed wash, stripe ${i + 1} (body text)",
                    v.onSurface, wash, MIN_TEXT_RATIO,
                )
                checks += ContrastCheck(
                    "onSurfaceVariant on the feed wash, stripe ${i + 1} (secondary text)",
                    v.onSurfaceVariant, wash, MIN_TEXT_RATIO,
                )
                checks += ContrastCheck(
                    "primary on the feed wash, stripe ${i + 1} (links)",
                    v.primary, wash, MIN_TEXT_RATIO,
                )
            }
        }

        // The fill against the page: reported, not gated.
        checks += ContrastCheck(
            "control on background (the fill against the page; reported)",
            v.controlContainer, v.background, null,
        )

        // Surfaces raised by surfaceTint: tint at 14% over surface.
        val raised = v.surfaceTint.copy(alpha = 0.14f).compositeOver(v.surface)
        // Gated at the text floor, unlike the reported-only fill and selection pairs.
        checks += ContrastCheck(
            "onSurface on surfaceTint 14 percent over surface (raised surface)",
            v.onSurface, raised, MIN_TEXT_RATIO,
        )

        // Tonal cards: the accent as a glyph, and text on the tinted container.
        checks += ContrastCheck(
            "primary on primaryContainer (accent glyph on a tinted card)",
            v.primary, v.primaryContainer, MIN_GRAPHIC_RATIO,
        )
        // onSurface is checked on primaryContainer because text with no content colour set keeps
        // onSurface there.
        checks += ContrastCheck(
            "onSurface on primaryContainer (text with no content colour set)",
            v.onSurface, v.primaryContainer, MIN_TEXT_RATIO,
        )
        // Secondary text on the tinted card also takes the text floor.
        checks += ContrastCheck(
            "onSurfaceVariant on primaryContainer (secondary text)",
            v.onSurfaceVariant, v.primaryContainer, MIN_TEXT_RATIO,
        )

        // The resolved marker set against the planes it draws on; markers are
        // glyphs, so they take the graphic floor.
        for ((name, color) in SharpshooterModeColors.create(v, !isLight).markers) {
            // Each resolved marker colour is checked on three planes, so each marker adds three
            // graphic-floor pairs.
            for ((surfaceName, surface) in listOf(
                "background" to v.background,
                "surfaceContainerHigh" to v.surfaceContainerHigh,
                "primaryContainer" to v.primaryContainer,
            )) {
                // The label carries both the marker name and the plane, so failures are told apart
                // in the table.
                checks += ContrastCheck(
                    "workflow marker $name on $surfaceName (glyph)",
                    color, surface, MIN_GRAPHIC_RATIO,
                )
            }
        }

        // Run states: chip text on its container (text floor), the colour as a
        // glyph on the background (graphic floor).
        val runState = SharpshooterRunStateColors.create(!isLight, v)
        // Five run states, each adding one text-floor chip pair and one graphic-floor glyph pair.
        for ((name, state) in listOf(
            "running" to runState.running,
            "stalled" to runState.stalled,
            "failed" to runState.failed,
            "complete" to runState.complete,
            "offline" to runState.offline,
        )) {
            // The chip label is text on its container, so it takes the text floor.
            checks += ContrastCheck(
                "run state $name: onContainer on container (chip)",
                state.onContainer, state.container, MIN_TEXT_RATIO,
            )
            // The state colour alone, drawn as a glyph on the page, takes the graphic floor.
            checks += ContrastCheck(
                "run state $name: colour on background (glyph)",
                state.color, v.background, MIN_GRAPHIC_RATIO,
            )
        }
        // Returns the list in insertion order, the order the contrast sections print.
        return checks
    }
}
