/*
 * Builds a markdown review of the colour schemes one palette resolves to. For each accent the
 * palette uses, in both modes and on each background, it resolves a scheme, measures a fixed list
 * of foreground/background contrast pairs, and writes tables of accents, retired accents, role
 * colours and per-scheme contrast. writeReport drives it all: it picks the palette by name, builds
 * the BarSpec list through makeScheme, and measures each scheme once through contrastPairs into a
 * map that every later table reads. Pairs with a floor count as violations when ContrastCheck
 * flags them as failing; pairs with a null floor are only reported. The result is the table
 * violations plus the count SchemeReviewFrames.renderSchemeFrames returns for the same palette.
 */
package com.bravitro.engine.client.render

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.toArgb
import com.bravitro.engine.api.client.ClientDefaults
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.theme.AccentColor
import com.bravitro.engine.client.theme.Background
import com.bravitro.engine.client.theme.EngineColorScheme
import com.bravitro.engine.client.theme.SharpshooterModeColors
import com.bravitro.engine.client.theme.resolveScheme
import com.bravitro.engine.client.theme.resolveStyle
import com.bravitro.engine.client.theme.resolveVariant
import com.bravitro.engine.client.theme.runStateColors
import com.bravitro.engine.client.theme.usesPalette
import com.materialkolor.hct.Hct
import java.io.File
import kotlin.math.abs

/**
 * The scheme review report: every accent and every role the engine
 * resolves, written as markdown with the contrast ratios measured for each
 * pair.
 */
internal object SchemeReviewReport {

    /** Name of the report and of the folder its frames are written to. */
    const val SCHEME_REVIEW_NAME = "scheme-review"

    // Minimum ratio for text.
    private const val TEXT_CONTRAST_FLOOR = 4.5

    // Minimum ratio for field edges and glyphs.
    private const val LARGE_CONTRAST_FLOOR = 3.0

    /** The palette tokens a scheme name reviews; only `kvinta` has one. */
    private fun paletteFor(schemeName: String): Map<String, String> = when (schemeName) {
        "kvinta" -> ClientDefaults.palette()
        else -> error("$schemeName gives no palette (ThemePaletteTokens); only kvinta does")
    }

    /**
     * Masking with 0xFFFFFF drops the alpha byte of the packed ARGB int, and %06X keeps leading
     * zeros: 0xFF023BA4 gives "#023BA4", not "#23BA4".
     */
    private fun Color.toHex(): String = "#%06X".format(toArgb() and 0xFFFFFF)

    /**
     * Reuses ContrastCheck's ratio calculation by building a throwaway check with an empty
     * description and no floor; the ratio is formatted to two decimals for the accent table.
     */
    private fun ratio(foreground: Color, background: Color): String =
        ContrastCheck("", foreground, background, null).contrastRatio().let { "%.2f".format(it) }

    /** The colour as `#RRGGBB`, alpha dropped. */
    fun toHexString(color: Color): String = color.toHex()

    /**
     * Hue comes from materialkolor's HCT model, in degrees, and is what the retired-accent table
     * compares and prints.
     */
    private fun hueOf(color: Color): Double = Hct.fromInt(color.toArgb()).hue

    /**
     * Distance around the hue circle, so hues on either side of 0 count as close rather than
     * almost 360 apart.
     */
    private fun hueDistance(a: Double, b: Double): Double {
        // Example: hues 350 and 10 give d = 340.
        val d = abs(a - b)
        // Taking the shorter way round turns 340 into 20, so for hues within 0 to 360 the result
        // stays within 0 to 180.
        return minOf(d, 360.0 - d)
    }

    /** The Custom seeds the report reviews. */
    private val CUSTOM_SEEDS = listOf(
        SchemeReviewFrames.ACCENT,
        Color.White,
        Color.Black,
        Color(0xFFFFFF00),
        Color(0xFF808080),
        Color(0xFF000080),
        Color(0xFFFFD1DC),
    )

    /** Retired accents by name, with their former seed colours. */
    private val RETIRED_ACCENT_SEEDS: Map<String, Color> = mapOf(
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

    /** Every [EngineColorScheme] role by name, in the order of the role table. */
    private val ROLE_COLOURS: List<Pair<String, (EngineColorScheme) -> Color>> = listOf(
        "primary" to EngineColorScheme::primary,
        "onPrimary" to EngineColorScheme::onPrimary,
        "primaryContainer" to EngineColorScheme::primaryContainer,
        "onPrimaryContainer" to EngineColorScheme::onPrimaryContainer,
        "secondary" to EngineColorScheme::secondary,
        "onSecondary" to EngineColorScheme::onSecondary,
        "secondaryContainer" to EngineColorScheme::secondaryContainer,
        "onSecondaryContainer" to EngineColorScheme::onSecondaryContainer,
        "tertiary" to EngineColorScheme::tertiary,
        "onTertiary" to EngineColorScheme::onTertiary,
        "tertiaryContainer" to EngineColorScheme::tertiaryContainer,
        "onTertiaryContainer" to EngineColorScheme::onTertiaryContainer,
        "background" to EngineColorScheme::background,
        "onBackground" to EngineColorScheme::onBackground,
        "surface" to EngineColorScheme::surface,
        "onSurface" to EngineColorScheme::onSurface,
        "surfaceVariant" to EngineColorScheme::surfaceVariant,
        "onSurfaceVariant" to EngineColorScheme::onSurfaceVariant,
        "error" to EngineColorScheme::error,
        "onError" to EngineColorScheme::onError,
        "errorContainer" to EngineColorScheme::errorContainer,
        "onErrorContainer" to EngineColorScheme::onErrorContainer,
        "outline" to EngineColorScheme::outline,
        "outlineVariant" to EngineColorScheme::outlineVariant,
        "scrim" to EngineColorScheme::scrim,
        "inverseSurface" to EngineColorScheme::inverseSurface,
        "inverseOnSurface" to EngineColorScheme::inverseOnSurface,
        "inversePrimary" to EngineColorScheme::inversePrimary,
        "surfaceTint" to EngineColorScheme::surfaceTint,
        "surfaceContainerLowest" to EngineColorScheme::surfaceContainerLowest,
        "surfaceContainerLow" to EngineColorScheme::surfaceContainerLow,
        "surfaceContainer" to EngineColorScheme::surfaceContainer,
        "surfaceContainerHigh" to EngineColorScheme::surfaceContainerHigh,
        "surfaceContainerHighest" to EngineColorScheme::surfaceContainerHighest,
        "surfaceBright" to EngineColorScheme::surfaceBright,
        "surfaceDim" to EngineColorScheme::surfaceDim,
        "control" to EngineColorScheme::control,
        "onControl" to EngineColorScheme::onControl,
    )

    /**
     * Resolves one accent, colour mode and background against the palette
     * into the scheme the report reviews.
     */
    private fun makeScheme(
        palette: Map<String, String>,
        seed: AccentColor?,
        darkMode: Boolean,
        /** `null` = no background requested. */
        background: Background?,
        seedColor: Color? = null,
    ): BarSpec {
        // resolveStyle's result is passed on to resolveScheme and also stored as
        // effectiveBackground, so each BarSpec records what the requested background resolved to
        // next to the scheme built from it.
        val scheme = resolveStyle(palette, background, seed, darkMode)
        // The Platform-accent scheme for the same mode is built fresh here and passed to
        // resolveScheme with the requested accent and the seed colour; seedColor is non-null only
        // for Custom schemes from writeReport.
        return BarSpec(
            accent = seed,
            seed = seedColor,
            dark = darkMode,
            scheme = resolveScheme(palette, darkMode, seed, EngineColorScheme.fromAccent(AccentColor.Platform, darkMode), scheme, seedColor),
            effectiveBackground = scheme,
        )
    }

    /** The pairs measured for one scheme; a pair with a `null` floor is only reported. */
    private fun contrastPairs(scheme: EngineColorScheme, dark: Boolean): List<ContrastCheck> {
        // Checks are appended in a fixed order, and that order becomes the row order of every
        // contrast table for this scheme.
        val pairs = mutableListOf<ContrastCheck>()

        // Content roles on their own containers.
        pairs += listOf(
            ContrastCheck(
                "onControl on control (the label on a filled control: the accent's own colour)",
                foreground = scheme.onControl,
                background = scheme.control,
                min = TEXT_CONTRAST_FLOOR,
            ),
            ContrastCheck(
                "onPrimary on primary (a label on the accent's text tone)",
                foreground = scheme.onPrimary,
                background = scheme.primary,
                min = TEXT_CONTRAST_FLOOR,
            ),
            ContrastCheck(
                "onPrimaryContainer on primaryContainer (selected row, active controls)",
                foreground = scheme.onPrimaryContainer,
                background = scheme.primaryContainer,
                min = TEXT_CONTRAST_FLOOR,
            ),
            ContrastCheck(
                "onSecondary on secondary",
                foreground = scheme.onSecondary,
                background = scheme.secondary,
                min = TEXT_CONTRAST_FLOOR,
            ),
            ContrastCheck(
                "onSecondaryContainer on secondaryContainer (tonal chips)",
                foreground = scheme.onSecondaryContainer,
                background = scheme.secondaryContainer,
                min = TEXT_CONTRAST_FLOOR,
            ),
            ContrastCheck(
                "onTertiary on tertiary",
                foreground = scheme.onTertiary,
                background = scheme.tertiary,
                min = TEXT_CONTRAST_FLOOR,
            ),
            ContrastCheck(
                "onTertiaryContainer on tertiaryContainer",
                foreground = scheme.onTertiaryContainer,
                background = scheme.tertiaryContainer,
                min = TEXT_CONTRAST_FLOOR,
            ),
            ContrastCheck(
                "onError on error",
                foreground = scheme.onError,
                background = scheme.error,
                min = TEXT_CONTRAST_FLOOR,
            ),
            ContrastCheck(
                "onErrorContainer on errorContainer (error cards)",
                foreground = scheme.onErrorContainer,
                background = scheme.errorContainer,
                min = TEXT_CONTRAST_FLOOR,
            ),
            ContrastCheck(
                "inverseOnSurface on inverseSurface (snackbar)",
                foreground = scheme.inverseOnSurface,
                background = scheme.inverseSurface,
                min = TEXT_CONTRAST_FLOOR,
            ),
            ContrastCheck(
                "inversePrimary on inverseSurface (snackbar action)",
                foreground = scheme.inversePrimary,
                background = scheme.inverseSurface,
                min = TEXT_CONTRAST_FLOOR,
            ),
        )

        // Body and secondary text on every surface.
        listOf(
            "background" to scheme.background,
            "surface" to scheme.surface,
            "surfaceContainerLowest" to scheme.surfaceContainerLowest,
            "surfaceContainerLow" to scheme.surfaceContainerLow,
            "surfaceContainer" to scheme.surfaceContainer,
            "surfaceContainerHigh" to scheme.surfaceContainerHigh,
            "surfaceContainerHighest" to scheme.surfaceContainerHighest,
            "surfaceBright" to scheme.surfaceBright,
            "surfaceVariant" to scheme.surfaceVariant,
        ).forEach { (surfaceName, surface) ->
            pairs += ContrastCheck(
                "onSurface on $surfaceName (body text)",
                foreground = scheme.onSurface,
                background = surface,
                min = TEXT_CONTRAST_FLOOR,
            )
            // With nine surfaces and two text roles each, this loop adds 18 checks.
            pairs += ContrastCheck(
                "onSurfaceVariant on $surfaceName (secondary text, icons)",
                foreground = scheme.onSurfaceVariant,
                background = surface,
                min = TEXT_CONTRAST_FLOOR,
            )
        }

        // Colours painted directly as text or edges, on the common surfaces.
        listOf(
            "background" to scheme.background,
            "surface" to scheme.surface,
            "surfaceContainerHigh" to scheme.surfaceContainerHigh,
        ).forEach { (surfaceName, surface) ->
            pairs += ContrastCheck(
                "primary on $surfaceName (links, text buttons)",
                foreground = scheme.primary,
                background = surface,
                min = TEXT_CONTRAST_FLOOR,
            )
            // Secondary, tertiary and error are measured only on these three surfaces, with the
            // text floor.
            pairs += ContrastCheck(
                "secondary on $surfaceName (text)",
                foreground = scheme.secondary,
                background = surface,
                min = TEXT_CONTRAST_FLOOR,
            )
            pairs += ContrastCheck(
                "tertiary on $surfaceName (text)",
                foreground = scheme.tertiary,
                background = surface,
                min = TEXT_CONTRAST_FLOOR,
            )
            pairs += ContrastCheck(
                "error on $surfaceName (error text)",
                foreground = scheme.error,
                background = surface,
                min = TEXT_CONTRAST_FLOOR,
            )
            // Field edges use the 3.0 floor, not 4.5, because an edge is not text.
            pairs += ContrastCheck(
                "outline on $surfaceName (field edges, essential)",
                foreground = scheme.outline,
                background = surface,
                min = LARGE_CONTRAST_FLOOR,
            )
            // The 38% copy keeps onSurface's RGB with a lower alpha; with a null floor it can
            // never count as a violation.
            pairs += ContrastCheck(
                "onSurface 38% on $surfaceName (disabled text; WCAG-exempt)",
                foreground = scheme.onSurface.copy(alpha = 0.38f),
                background = surface,
                min = null,
            )
            // The selection tint is composited over the surface it sits on.
            pairs += ContrastCheck(
                "onSurface on primary 40% over $surfaceName (text selection: Compose's stock highlight, reported)",
                foreground = scheme.onSurface,
                background = scheme.primary.copy(alpha = 0.4f).compositeOver(surface),
                min = null,
            )
        }
        // With the loop above, primary is measured on background, surface and all five
        // surfaceContainer levels; only primary gets these four extra containers, not secondary,
        // tertiary, error or outline.
        listOf(
            "surfaceContainerLowest" to scheme.surfaceContainerLowest,
            "surfaceContainerLow" to scheme.surfaceContainerLow,
            "surfaceContainer" to scheme.surfaceContainer,
            "surfaceContainerHighest" to scheme.surfaceContainerHighest,
        ).forEach { (surfaceName, surfaceColor) ->
            pairs += ContrastCheck(
                "primary on $surfaceName (links, text buttons)",
                foreground = scheme.primary,
                background = surfaceColor,
                min = TEXT_CONTRAST_FLOOR,
            )
        }
        // Reported without a floor.
        pairs += ContrastCheck(
            "control on background (the fill against the page; reported)",
            foreground = scheme.control,
            background = scheme.background,
            min = null,
        )
        // The tint is composited over surface first, so the check measures against an opaque
        // colour, the one the raised surface would show.
        pairs += listOf(
            // surfaceTint at 14% over the surface.
            ContrastCheck(
                "onSurface on surfaceTint 14 percent over surface (raised surface)",
                foreground = scheme.onSurface,
                background = scheme.surfaceTint.copy(alpha = 0.14f).compositeOver(scheme.surface),
                min = TEXT_CONTRAST_FLOOR,
            ),
            ContrastCheck(
                "primary on primaryContainer (accent glyph on a tinted card)",
                foreground = scheme.primary,
                background = scheme.primaryContainer,
                min = LARGE_CONTRAST_FLOOR,
            ),
            ContrastCheck(
                "onSurface on primaryContainer (text with no content colour set)",
                foreground = scheme.onSurface,
                background = scheme.primaryContainer,
                min = TEXT_CONTRAST_FLOOR,
            ),
            ContrastCheck(
                "onSurfaceVariant on primaryContainer (secondary text)",
                foreground = scheme.onSurfaceVariant,
                background = scheme.primaryContainer,
                min = TEXT_CONTRAST_FLOOR,
            ),
        )

        // Workflow marker colours as glyphs on the grounds they sit on.
        val markerAdapter = SharpshooterModeColors.create(scheme, dark)
        // Each marker is measured on three grounds with the large floor, so n markers add 3n
        // checks.
        markerAdapter.markers.forEach { (signal, colorValue) ->
            listOf(
                "background" to scheme.background,
                "surfaceContainerHigh" to scheme.surfaceContainerHigh,
                "primaryContainer" to scheme.primaryContainer,
            ).forEach { (surfaceName, surface) ->
                pairs += ContrastCheck(
                    description = "workflow marker $signal on $surfaceName (glyph)",
                    foreground = colorValue,
                    background = surface,
                    min = LARGE_CONTRAST_FLOOR,
                )
            }
        }

        // The five run-state chip models.
        runStateColors(emptyMap(), dark, scheme).let { run ->
            listOf(
                "running" to run.running,
                "stalled" to run.stalled,
                "failed" to run.failed,
                "complete" to run.complete,
                "offline" to run.offline,
            ).forEach { (tone, c) ->
                pairs += ContrastCheck(
                    "run state $tone: onContainer on container (chip)",
                    foreground = c.onContainer,
                    background = c.container,
                    min = TEXT_CONTRAST_FLOOR,
                )
                // Each of the five run states adds a chip check and a glyph check, 10 in all, and
                // runStateColors is given an empty map.
                pairs += ContrastCheck(
                    "run state $tone: colour on background (glyph)",
                    foreground = c.color,
                    background = scheme.background,
                    min = LARGE_CONTRAST_FLOOR,
                )
            }
        }

        // The total per scheme is 11 + 18 + 21 + 4 + 1 + 4 + 10 = 69 checks, plus three per
        // workflow marker.
        return pairs
    }

    /** Write the report; returns the number of required pairs below their floor across every scheme. */
    fun writeReport(schemeName: String, outputDir: File): Int {
        // Installs the in-memory preferences factory before any preferences access.
        System.setProperty(
            "java.util.prefs.PreferencesFactory",
            MemoryPreferencesFactory::class.java.name,
        )
        // paletteFor throws for any name but kvinta, and it runs before mkdirs, so a wrong name
        // leaves no report folder.
        val palette = paletteFor(schemeName)
        // The mkdirs result is ignored; if the folder cannot be made, writeText below throws.
        outputDir.mkdirs()

        // The whole report is built in memory and written once at the end.
        val report = StringBuilder()
        report.appendLine("# ${schemeName}: accents, roles and contrast")
        report.appendLine()
        // Tokens are listed in the map's iteration order, joined with the default ", " separator.
        report.appendLine("Tokens: " + palette.entries.joinToString { "`${it.key}`=`${it.value}`" })
        report.appendLine()

        // The palette's default accent in both modes, then every accent the
        // palette uses over both modes and every background; Custom over each
        // of the seeds.
        val schemeVariants = buildList {
            // Dark comes first, then light; passing null to resolveVariant lets the palette choose
            // its default accent, and no background is requested for these two.
            listOf(true, false).forEach { isDark ->
                add(makeScheme(palette, resolveVariant(palette, null, isDark), isDark, null))
            }
        }
        // Each palette accent yields 2 × B schemes for B backgrounds; Custom yields 7 seeds × 2 ×
        // B. distinctBy keeps the first BarSpec per describe() text, so a later scheme that reads
        // the same as a default one is dropped and the default stays.
        val webSchemes = (schemeVariants
            + AccentColor.entries
                .filter { usesPalette(palette, it) }
                .flatMap { seed ->
                    val seeds: List<Color?> = if (seed == AccentColor.Custom) CUSTOM_SEEDS else listOf(null)
                    // Only Custom gets real seed colours; every other accent passes one null seed,
                    // so it is not repeated per seed.
                    seeds.flatMap { seedColor ->
                        listOf(false, true).flatMap { isDark ->
                            Background.entries.map { background ->
                                makeScheme(palette, seed, isDark, background, seedColor)
                            }
                        }
                    }
                    }).distinctBy { it.describe() }
        // From here on, every table and count goes over this one deduplicated list.
        val allSchemes = webSchemes

        // Each scheme's pairs are measured once; every table reads from here.
        val schemeChecks = allSchemes.associateWith { contrastPairs(it.scheme, it.dark) }
        // Required pairs below their floor, across all schemes.
        var violations = 0
        // A pair that fails in several schemes is counted once per scheme, so the total can exceed
        // the 69 + 3n pairs one scheme holds.
        schemeChecks.values.forEach { checks -> checks.forEach { check -> if (check.failsMin) violations++ } }

        // The accent table gives one row per scheme, in allSchemes order.
        report.appendLine("## Accents")
        report.appendLine()
        // The intro separates the fill colour (control) from the tone Material draws as text
        // (primary); the table reports both.
        report.appendLine("The colour itself (`control`) with its label, the tone of it Material draws as text (`primary`), and the scheme's lowest required pair.")
        report.appendLine()
        // Eleven header cells; the separator line below must keep the same count or the markdown
        // table breaks.
        report.appendLine(
            "| Scheme | control | onControl | ratio | primary | onPrimary | ratio | " +
                "primary on background | primary on highest container | " +
                "control on background (reported) | lowest required pair |",
        )
        // Eleven separator cells, matching the header above.
        report.appendLine("|---|---|---|---|---|---|---|---|---|---|---|")
        // Each row looks up the checks already measured; schemeChecks is keyed by BarSpec, so
        // getValue relies on BarSpec's equals and hashCode.
        allSchemes.forEach { scheme ->
            val s = scheme.scheme
            // The required pair with the smallest ratio relative to its floor.
            val lowest = schemeChecks.getValue(scheme)
                .filter { it.min != null }
                .minBy { it.contrastRatio() / checkNotNull(it.min) }
            // The ratio helper measures these columns again from the role colours. The lowest pair
            // is chosen by ratio divided by floor: 4.6 against 4.5 gives 1.02 and 3.1 against 3.0
            // gives 1.03, so the text pair wins. minBy cannot see an empty list, since the first
            // eleven checks all carry the text floor.
            report.appendLine(
                "| ${scheme.describe()} " +
                    "| ${s.control.toHex()} | ${s.onControl.toHex()} | ${ratio(s.onControl, s.control)} " +
                    "| ${s.primary.toHex()} | ${s.onPrimary.toHex()} | ${ratio(s.onPrimary, s.primary)} " +
                    "| ${ratio(s.primary, s.background)} | ${ratio(s.primary, s.surfaceContainerHighest)} | ${ratio(s.control, s.background)} " +
                    "| ${lowest.description}: ${"%.2f".format(lowest.contrastRatio())} of ${lowest.min} |",
            )
        }
        // The blank line closes the accent table before the next heading.
        report.appendLine()

        // The retired table maps each retired name to what AccentColor.RETIRED says it reads as,
        // and sets that beside the nearest accent by hue.
        report.appendLine("## Retired accents")
        report.appendLine()
        // The intro describes the two columns: what a stored retired pick reads as, and the system
        // colour closest to the retired seed in hue.
        report.appendLine("A stored pick of a retired accent reads as a remaining one (ThemeAccent.RETIRED); beside it, the system colour nearest the retired seed in hue.")
        report.appendLine()
        // Seven header cells, matched by the separator on the next line.
        report.appendLine("| Retired | its seed | hue | reads as | that colour | hue | nearest by hue |")
        report.appendLine("|---|---|---|---|---|---|---|")
        // Accents outside this set are the candidates for the nearest hue.
        val shipped: Set<AccentColor> = setOf(
            AccentColor.Icon, AccentColor.Platform, AccentColor.Brown,
            AccentColor.Graphite, AccentColor.Custom,
        )
        // Candidates for the nearest hue are every AccentColor entry outside the shipped set, in
        // declaration order.
        val remaining = AccentColor.entries.filter { it !in shipped }
        // Rows follow the map's declaration order.
        RETIRED_ACCENT_SEEDS.forEach { (name, seed) ->
            val seedHue = hueOf(seed)
            // getValue throws if a name here has no entry in AccentColor.RETIRED, so both tables
            // must list the same names.
            val reads = AccentColor.RETIRED.getValue(name)
            // Ties in hue distance go to the earliest candidate in entries order. Example: a seed
            // at hue 350 is 20 away from a candidate at 10 and 30 away from one at 320, so the
            // first wins.
            val nearest = remaining.minBy { hueDistance(hueOf(it.seed), seedHue) }
            // Hues are printed rounded to whole degrees.
            report.appendLine(
                "| $name | ${seed.toHex()} | ${"%.0f".format(seedHue)} " +
                    "| $reads | ${reads.seed.toHex()} | ${"%.0f".format(hueOf(reads.seed))} " +
                    "| $nearest |",
            )
        }

        // Full role tables for the default schemes and the Icon accent.
        val shownSchemes = allSchemes.filter {
            // List membership uses equals: the two defaults are shown, and so is every Icon-accent
            // scheme, one per mode and background.
            it in schemeVariants || it.accent == AccentColor.Icon
        }
        // The role table runs sideways, with one column per shown scheme and one row per role.
        report.appendLine()
        report.appendLine("## Roles")
        report.appendLine()
        // Scheme headings come from describe(), the same text used to drop duplicates above.
        report.appendLine(
            "| Role | " + shownSchemes.joinToString(" | ") { it.describe() } + " |",
        )
        // One separator cell for Role plus one per shown scheme, so the counts match the header.
        report.appendLine("|---|" + shownSchemes.joinToString("") { "---|" })
        // Rows follow ROLE_COLOURS' order, and each cell reads that role from the scheme through
        // its accessor.
        ROLE_COLOURS.forEach { (role, accessor) ->
            report.appendLine(
                "| $role | " +
                    shownSchemes.joinToString(" | ") { accessor(it.scheme).toHex() } +
                    " |",
            )
        }

        // Shown schemes list all their checks; every other scheme lists only failing ones, and
        // gets no section at all when nothing fails.
        allSchemes.forEach { scheme ->
            val checks = schemeChecks.getValue(scheme).filter { check ->
                scheme in shownSchemes || check.failsMin
            }
            // Other schemes show only their failing pairs.
            if (checks.isEmpty()) return@forEach
            // Each contrast section is set off by a blank line.
            report.appendLine()
            // Schemes not in the role table get a heading suffix saying the section lists only the
            // failing pairs.
            report.appendLine(
                "## Contrast: ${scheme.describe()}" +
                    if (scheme in shownSchemes) "" else " (the pairs under their floor)",
            )
            // The blank line separates the heading from the table.
            report.appendLine()
            // Six header cells; the last one holds the verdict and has no title.
            report.appendLine("| Pair | Text / glyph | Under | Ratio | Floor | |")
            report.appendLine("|---|---|---|---|---|---|")
            // Rows keep contrastPairs' order.
            checks.forEach { check ->
                val verdict = when {
                    // A pair with no floor is always "info", whatever failsMin says, so its
                    // verdict never reads FAIL.
                    check.min == null -> "info"
                    // This verdict matches the failsMin test behind the violation count.
                    check.failsMin -> "FAIL"
                    else -> "pass"
                }
                // A translucent foreground is shown composited over its background.
                val tint = if (check.foreground.alpha < 1f) {
                    // The hex shown is the colour actually seen, for example onSurface at 38%
                    // blended over the surface. The ratio column still comes from the check
                    // itself.
                    check.foreground.compositeOver(check.background)
                } else {
                    // Opaque foregrounds are printed as they are.
                    check.foreground
                }
                // A missing floor prints as "-".
                report.appendLine(
                    "| ${check.description} | ${tint.toHex()} | ${check.background.toHex()} " +
                        "| ${"%.2f".format(check.contrastRatio())} | ${check.min ?: "-"} | $verdict |",
                )
            }
        }

        // The markdown file sits directly in outputDir, while the frames go in its scheme-review
        // subfolder.
        val reportFile = File(outputDir, "scheme-review.md")
        // Any earlier report in that place is overwritten.
        reportFile.writeText(report.toString())
        // The count printed covers the tables only; the frames are rendered after the report is
        // written, and their failures are added only to the returned total.
        println(
            "[scheme-review] ${reportFile.absolutePath}: " +
                "$violations required pair(s) below their floor in ${allSchemes.size} schemes",
        )

        // The frame renderer's failures are added to the count.
        return violations + SchemeReviewFrames.renderSchemeFrames(palette, File(outputDir, SCHEME_REVIEW_NAME))
    }
}
