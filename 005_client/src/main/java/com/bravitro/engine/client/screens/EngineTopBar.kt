/*
 * Builds the shared Compose top bar for the engine screens and a back button that lines up with
 * its title. The string-title EngineTopBar picks the typography, sizes the bar to fit the title
 * and subtitle lines, and passes the title style to the navigation slot through
 * LocalTopBarTextStyle. It then delegates to the slot-based EngineTopBar, which swaps in brand
 * colors and adds an accent strip while reduced transparency is on. BackButton reads that local
 * and shifts its label by the baseline difference from measureBaselineOffset, so the shift happens
 * only under a bar without a subtitle.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.SystemAppearance
import com.bravitro.engine.client.theme.activeControlColors
import com.bravitro.engine.client.theme.isStackedLayout
import kotlin.math.round

// Title style of the enclosing top bar, provided to its navigation icon; null when a subtitle is shown.
val LocalTopBarTextStyle: ProvidableCompositionLocal<TextStyle?> = compositionLocalOf { null }

/**
 * Used only in the reduced-transparency branch: container color for both the normal and scrolled
 * states.
 */
private val PaletteBrandPrimary = Color(0xFF0057B7)
/**
 * Content tint for the navigation icon, title and actions in reduced mode, and also the fill of
 * the strip drawn under the bar.
 */
private val PaletteBrandAccent = Color(0xFFFFD700)

// Thin wrapper around the Material 3 [TopAppBar] with a title and optional subtitle.
//
// The title style is provided to the navigation icon through [LocalTopBarTextStyle]
// so [BackButton] can baseline-align its label to the title text.
//
// In stacked layout the title may take two lines and [BackButton] renders icon-only.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EngineTopBar(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {},
    scrollBehavior: TopAppBarScrollBehavior? = null,
) {
    // A subtitle drops the title to the smaller titleMedium so both lines fit in the bar.
    val titleTypography =
        if (subtitle.isNullOrBlank()) {
            MaterialTheme.typography.titleLarge
        } else {
            MaterialTheme.typography.titleMedium
        }
    // Stacked layout allows a second title line, and the bar height below grows to match.
    val titleMaxLines = if (isStackedLayout()) 2 else 1
    val density = androidx.compose.ui.platform.LocalDensity.current
    // Converts the style's sp line height to dp at the current density and multiplies by the line
    // count. For example, a 28dp line over two lines gives 56dp.
    val titleHeightDp = titleMaxLines * with(density) { titleTypography.lineHeight.toDp() }

    // Leave room for the title lines, the subtitle line if there is one, and some padding.
    val expandedHeight =
        if (subtitle.isNullOrBlank()) {
            // With the 56dp example, 56 + 16 = 72dp, which is used only if it is larger than the
            // default expanded height. One short title line keeps the default.
            maxOf(TopAppBarDefaults.TopAppBarExpandedHeight, titleHeightDp + 16.dp)
        } else {
            // The subtitle adds one labelMedium line height on top of the title lines and the 16dp
            // padding.
            maxOf(
                TopAppBarDefaults.TopAppBarExpandedHeight,
                titleHeightDp + with(density) { MaterialTheme.typography.labelMedium.lineHeight.toDp() } + 16.dp,
            )
        }

    EngineTopBar(
        title = {
            Column {
                Text(
                    text = title,
                    maxLines = titleMaxLines,
                    overflow = TextOverflow.Ellipsis,
                    style = titleTypography,
                )
                // A blank subtitle is treated like null, so no empty second row is drawn.
                if (!subtitle.isNullOrBlank()) {
                    Text(
                        text = subtitle,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelMedium,
                        color = LocalContentColor.current,
                    )
                }
            }
        },
        modifier = modifier,
        navigationIcon = {
            CompositionLocalProvider(
                LocalTopBarTextStyle provides if (subtitle.isNullOrBlank()) titleTypography else null,
            ) {
                // Any BackButton inside this slot sees the title style, or null when there is a
                // subtitle. Null means its baseline shift is 0.
                navigationIcon()
            }
        },
        actions = actions,
        scrollBehavior = scrollBehavior,
        expandedHeight = expandedHeight,
    )
}

// Themed top bar shared by the engine screens.
//
// - By default the colors come from TopAppBarDefaults.topAppBarColors(), with the
//   action icons tinted from the active control colors.
// - When transparency is reduced, the bar uses the brand primary container with accent
//   tints on the navigation icon, title and actions, and an accent strip below it.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EngineTopBar(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    scrollBehavior: TopAppBarScrollBehavior? = null,
    expandedHeight: Dp = TopAppBarDefaults.TopAppBarExpandedHeight,
    colors: TopAppBarColors =
        TopAppBarDefaults.topAppBarColors(actionIconContentColor = activeControlColors().color),
    windowInsets: WindowInsets = TopAppBarDefaults.windowInsets,
) {
    // Collecting the flow as state makes the bar recompose whenever the system transparency
    // setting changes.
    val reduced by SystemAppearance.transparencyReducedState.collectAsState()
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val resolvedColors =
            if (reduced) {
                TopAppBarDefaults.topAppBarColors(
                    containerColor = PaletteBrandPrimary,
                    scrolledContainerColor = PaletteBrandPrimary,
                    navigationIconContentColor = PaletteBrandAccent,
                    titleContentColor = PaletteBrandAccent,
                    actionIconContentColor = PaletteBrandAccent,
                )
            } else {
                // Caller-supplied colors apply only while transparency is not reduced. In reduced
                // mode they are ignored completely.
                colors
            }
        TopAppBar(
            title = title,
            navigationIcon = navigationIcon,
            actions = actions,
            scrollBehavior = scrollBehavior,
            colors = resolvedColors,
            expandedHeight = expandedHeight,
            windowInsets = windowInsets,
        )
        // The strip sits in the Column below the TopAppBar, not inside it, so in reduced mode the
        // whole component is 6dp taller than expandedHeight.
        if (reduced) {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .background(PaletteBrandAccent),
            )
        }
    }
}

/**
 * Back navigation button that uses the localized UiText.BACK label, either as the accessibility
 * description of an icon or as visible text.
 */
@Composable
fun BackButton(
    onClick: () -> Unit,
    testTag: String? = null,
    modifier: Modifier = Modifier,
) {
    val strings = LocalStringResolver.current
    val label = strings.resolve(UiText.BACK)
    // Stacked layout shows only the icon. The label still reaches accessibility services as the
    // content description.
    if (isStackedLayout()) {
        IconButton(
            onClick = onClick,
            modifier = if (testTag != null) modifier.testTag(testTag) else modifier,
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                contentDescription = label,
            )
        }
    } else {
        val topBarStyle = LocalTopBarTextStyle.current
        val buttonTextStyle = MaterialTheme.typography.labelLarge
        // The measurer is remembered, so it stays the same object across recompositions and is not
        // among the keys below.
        val textMeasurer = rememberTextMeasurer()
        val density = androidx.compose.ui.platform.LocalDensity.current
        // Vertical shift that lines the button text up with the top bar title.
        val baselineShift =
            remember(topBarStyle, buttonTextStyle, density) {
                if (topBarStyle == null) {
                    0
                } else {
                    val topBarBaseline = measureBaselineOffset(textMeasurer, label, topBarStyle)
                    val buttonBaseline = measureBaselineOffset(textMeasurer, label, buttonTextStyle)
                    // The result is a pixel count, and a positive value moves the button down. For
                    // example, if the title's baseline is 9.5px below its center and the label's
                    // is 6px, round(3.5) gives a shift of 4px.
                    round(topBarBaseline - buttonBaseline).toInt()
                }
            }
        TextButton(
            onClick = onClick,
            modifier = (if (testTag != null) modifier.testTag(testTag) else modifier).offset {
                IntOffset(x = 0, y = baselineShift)
            },
            contentPadding = PaddingValues(start = 4.dp, end = 12.dp),
        ) {
            // The description is null because the Text beside the icon already carries the label.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                contentDescription = null,
            )
            // Limited to one line so the label stays on the single line that the baseline shift
            // was measured for.
            Text(text = label, maxLines = 1)
        }
    }
}

// Distance of the first baseline below the vertical center of a single line of text.
private fun measureBaselineOffset(textMeasurer: TextMeasurer, text: String, style: TextStyle): Float {
    val layout: TextLayoutResult = textMeasurer.measure(text, style, maxLines = 1)
    // firstBaseline and the layout height are both in pixels. For example, a 28px-tall line with
    // its baseline at 22px gives 22 − 14 = 8.
    return layout.firstBaseline - layout.size.height / 2f
}
