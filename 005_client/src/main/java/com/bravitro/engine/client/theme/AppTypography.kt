package com.bravitro.engine.client.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.bravitro.engine.api.client.TypographySpec

/**
 * App-wide typography configuration.
 *
 * Holds the baseline font sizes (in sp) for the display, headline, title, body
 * and label roles, plus the name of the font family to use.
 *
 * Only the Large style of each role gets its size from these values; body text
 * is never smaller than [MIN_BODY_SP].
 */
data class AppTypography(
    val displaySp: Float,
    val headlineSp: Float,
    val titleSp: Float,
    val bodySp: Float,
    val labelSp: Float,
    val fontFamily: String,
) {
    /**
     * Build a Material 3 [Typography] scaled from these settings.
     *
     * Display and headline styles use the brand family; all other styles use
     * the plain family. Small body and label styles reuse the Medium styles.
     */
    fun toTypography(
        fontFamilies: SharpshooterFontFamilies = SharpshooterFontFamilies.fromName(fontFamily),
    ): Typography {
        // Only the Large style of each role takes its size from this config; Medium and Small keep
        // the Material 3 defaults, so a change to bodySp leaves bodyMedium untouched.
        val d = Typography()
        // bodySmall and labelSmall are built from the Medium defaults, so each Small style renders
        // at the same size as its Medium style.
        return d.copy(
            // Display: brand family
            displayLarge = d.displayLarge.withPrimaryColor(fontFamilies).copy(fontSize = displaySp.sp),
            displayMedium = d.displayMedium.withPrimaryColor(fontFamilies),
            displaySmall = d.displaySmall.withPrimaryColor(fontFamilies),
            // Headline: brand family
            headlineLarge = d.headlineLarge.withPrimaryColor(fontFamilies).copy(fontSize = headlineSp.sp),
            headlineMedium = d.headlineMedium.withPrimaryColor(fontFamilies),
            headlineSmall = d.headlineSmall.withPrimaryColor(fontFamilies),
            // Title: plain family
            titleLarge = d.titleLarge
                .withSecondaryColor(fontFamilies)
                .copy(
                    fontSize = titleSp.sp
                ),
            titleMedium = d.titleMedium.withSecondaryColor(fontFamilies),
            titleSmall = d.titleSmall.withSecondaryColor(fontFamilies),
            // Body: plain family
            bodyLarge = d.bodyLarge
                .withSecondaryColor(fontFamilies)
                .copy(
                    fontSize = bodySp.coerceAtLeast(MIN_BODY_SP).sp
                ),
            bodyMedium = d.bodyMedium
                .withSecondaryColor(fontFamilies),
            bodySmall = d.bodyMedium
                .withSecondaryColor(fontFamilies),
            labelLarge = d.labelLarge.withSecondaryColor(fontFamilies).copy(fontSize = labelSp.sp),
            labelMedium = d.labelMedium.withSecondaryColor(fontFamilies),
            labelSmall = d.labelMedium.withSecondaryColor(fontFamilies),
        )
    }

    /**
     * App-specific text style roles for document content, all in the plain family.
     */
    fun toTextStyles(
        fontFamilies: SharpshooterFontFamilies = SharpshooterFontFamilies.fromName(fontFamily),
    ): DocumentTypography {
        // These sizes and line heights are fixed and do not follow bodySp or titleSp; only the
        // font family comes from this config.
        val d = Typography()

        // Authored: body text with wider leading
        val authored = d.bodyLarge.withTertiaryColor(fontFamilies).copy(
            fontSize = 15.sp,
            lineHeight = 22.sp,
        )

        // DocTitle
        val title = d.titleLarge.withTertiaryColor(fontFamilies).copy(
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 26.sp,
        )

        // DocSubtitle
        val subtitle = d.titleMedium.withTertiaryColor(fontFamilies).copy(
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 24.sp,
        )

        // DocCaption
        val caption = d.titleMedium.withTertiaryColor(fontFamilies).copy(
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp,
        )

        // The caption reuses the titleMedium base but is set to 15sp Bold, so it matches the
        // authored body size (15sp on 22sp leading) and differs only in weight.
        return DocumentTypography(
            body = authored,
            h1 = title,
            h2 = subtitle,
            h3 = caption,
        )
    }

    /**
     * The text names SharpshooterTypography rather than AppTypography, so log output keeps that
     * label even though the data class field list is the same.
     */
    override fun toString(): String =
        "SharpshooterTypography(displaySp=$displaySp, headlineSp=$headlineSp, titleSp=$titleSp, bodySp=$bodySp, labelSp=$labelSp, fontFamily=$fontFamily)"

    /** Apply brand family, then reset letter spacing */
    private fun TextStyle.withPrimaryColor(
        fontFamilies: SharpshooterFontFamilies,
    ): TextStyle = copy(
        fontFamily = fontFamilies.brand,
    ).resetLetterSpacing()

    /** Apply non-brand family, then reset letter spacing */
    private fun TextStyle.withSecondaryColor(
        fontFamilies: SharpshooterFontFamilies,
    ): TextStyle = copy(
        fontFamily = fontFamilies.plain,
    ).resetLetterSpacing()

    /** Apply non-brand family, then reset letter spacing */
    private fun TextStyle.withTertiaryColor(
        fontFamilies: SharpshooterFontFamilies,
    ): TextStyle = copy(
        fontFamily = fontFamilies.plain,
    ).resetLetterSpacing()

    /**
     * Every with*Color helper swaps only the font family and resets letter spacing; none of them
     * touches color.
     */
    companion object {
        // bodyLarge is clamped up to this floor. A bodySp of 14 renders at 16sp, while a bodySp of
        // 18 stays at 18sp.
        private const val MIN_BODY_SP = 16f

        // Built once from a spec with all default values, so it follows whatever defaults
        // TypographySpec declares.
        val Default = fromSpec(TypographySpec())

        /** Build from a renderer-independent [TypographySpec]. */
        fun fromSpec(spec: TypographySpec) = AppTypography(
            displaySp = spec.displaySizeSp,
            headlineSp = spec.headlineSizeSp,
            titleSp = spec.titleSizeSp,
            bodySp = spec.bodySizeSp,
            labelSp = spec.labelSizeSp,
            fontFamily = spec.fontFamily,
        )
    }
}
