/*
 * Builds glass-styled chrome from Compose and the Haze library: each surface gets either a flat
 * fill or glass, plus an edge stroke, chosen from composition locals for the theme, glass
 * enablement and a flat override. GlassPage registers page content as a Haze source and provides
 * it to popovers, while drawers and feed edges take a HazeState from their caller. Every glass
 * surface ends in the private glass modifier, which reads AppearanceStore's rendering mode to pick
 * a tinted blur or a material3 glass style, and takes its input per layer from glassSource. Menus,
 * dialogs and sheets first try an overlay host and otherwise fall back to Material components.
 */
package com.bravitro.engine.client.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.DrawerDefaults
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuPopup
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.FloatingToolbarDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorPosition
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.material3.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.bravitro.engine.client.designsystem.atoms.OverlayOpenedEffect
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.designsystem.atoms.rememberGlassMenuState
import com.bravitro.engine.client.nav.BackClosesOverlay
import com.bravitro.engine.client.screens.dialogSizing
import dev.chrisbanes.haze.HazeInput
import dev.chrisbanes.haze.HazePerformanceMode
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.blur.HazeBlurStyle
import dev.chrisbanes.haze.blur.HazeColorEffect
import dev.chrisbanes.haze.blur.hazeBlur
import dev.chrisbanes.haze.glass.GlassOptics
import dev.chrisbanes.haze.glass.GlassStyle
import dev.chrisbanes.haze.glass.OpticalSizeValue
import dev.chrisbanes.haze.glass.RefractionProfile
import dev.chrisbanes.haze.glass.hazeGlass
import dev.chrisbanes.haze.glass.material3.material3
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import kotlin.math.max

/** Haze state read by [glassControl] when no source is passed. */
val hazeStateLocal: ProvidableCompositionLocal<HazeState?> =
    staticCompositionLocalOf { null }

/** The active glass theme; every glass surface reads it. */
val glassThemeLocal: ProvidableCompositionLocal<GlassTheme> =
    staticCompositionLocalOf { GlassTheme(true, false) }

/** When true, chrome edges drop their hairline and glass picks its enabled optics. */
val glassEnabledLocal: ProvidableCompositionLocal<Boolean> =
    staticCompositionLocalOf { false }

/** Popover source provided by [GlassPage]. */
internal val popoverHazeLocal: ProvidableCompositionLocal<HazeState?> =
    staticCompositionLocalOf { null }

/** True inside a [GlassDrawerSheet] that renders glass. */
internal val hazeActiveLocal: ProvidableCompositionLocal<Boolean> =
    staticCompositionLocalOf { false }

/** When true, glass chrome and popover glass are turned off. */
internal val flatOverrideLocal: ProvidableCompositionLocal<Boolean> =
    staticCompositionLocalOf { false }

/**
 * Feed-edge tint alpha for non-flat themes; flat themes use activeTintAlpha instead.
 */
private const val mutedTintAlpha = 0.4f

/**
 * Alpha of onSurface over surface, which builds the mid-tone backdrop that contrastSafeTintAlpha
 * tests against.
 */
private const val midAlpha = 0.5f

/**
 * Tint alpha used whenever the theme is flat: for chrome, drawers and feed edges.
 */
private const val activeTintAlpha = 0.9f

/**
 * First alpha that contrastSafeTintAlpha tries before stepping upward.
 */
private const val startTintAlpha = 0.15f

/**
 * Drawer tint when glass is enabled and the theme is not flat.
 */
private const val strongTintAlpha = 0.85f

/**
 * Base blur radius for blurred glass surfaces; feed edges multiply it by blurScale, giving 48dp.
 */
private val blurRadius = 24.dp
private const val blurScale = 2

/**
 * Chromatic aberration strength for lensStyle.
 */
private const val halfStrength = 0.5f

/**
 * White point and contrast are both set to zero on every material glass style built in glass.
 */
private const val clearWhitePoint = 0f

private const val clearContrast = 0f

// region composition locals
private val fallbackShape: RoundedCornerShape = RoundedCornerShape(16.dp)

/**
 * Optics for the clear panel style; the positional arguments are passed straight to GlassOptics.
 */
private val panelOptics = GlassOptics(
    0.85f,
    0.35f,
    56.dp,
    refractionAmount = OpticalSizeValue.Fixed(4.dp),
    refractionProfile = RefractionProfile.Edge(28.dp),
)

/**
 * Clear glass refined with panelOptics; the control, menu and lens styles below are built the same
 * way.
 */
internal val panelStyle: GlassStyle =
    GlassStyle.Clear.then { optics(panelOptics) }

/**
 * Optics for controlStyle, with a smaller third argument and less refraction than the panel
 * optics.
 */
private val controlOptics = GlassOptics(
    0.7f,
    0.5f,
    14.dp,
    refractionAmount = OpticalSizeValue.Fixed(3.dp),
    refractionProfile = RefractionProfile.Edge(24.dp),
)

internal val controlStyle: GlassStyle =
    GlassStyle.Clear.then { optics(controlOptics) }

/**
 * Optics for menuStyle, with noise turned off and a larger fixed refraction amount.
 */
private val menuOptics = GlassOptics(
    0.85f,
    0.35f,
    28.dp,
    refractionAmount = OpticalSizeValue.Fixed(20.dp),
    noise = 0f,
    refractionProfile = RefractionProfile.Edge(24.dp),
)

internal val menuStyle: GlassStyle =
    GlassStyle.Clear.then { optics(menuOptics) }

/**
 * Optics for lensStyle, the only set here that adds dispersion.
 */
private val lensOptics = GlassOptics(
    1f,
    0.35f,
    52.dp,
    refractionAmount = OpticalSizeValue.Fixed(10.dp),
    dispersion = 0.35f,
    noise = 0f,
    refractionProfile = RefractionProfile.Edge(12.dp),
)

/** Clear with the lens optics plus dispersion, directional specular light, a Fresnel rim
 *  and a dark inset edge shadow. */
internal val lensStyle: GlassStyle = GlassStyle.Clear.then {
    optics(lensOptics)
    chromaticAberrationStrength(halfStrength)
    edgeSoftness(3.dp)
    specularIntensity(1f)
    specularExponent(6f)
    ambientResponse(0.35f)
    fresnelExponent(1.8f)
    // A vertical bias of 1.4 places the light source beyond the bottom edge, off to the right.
    lightPosition(BiasAlignment(0.5f, 1.4f))
    edgeShadow(Color.Black.copy(alpha = 0.22f))
}

/** [lensStyle] with a darker edge shadow. */
internal val lensEdgeStyle: GlassStyle = lensStyle.then {
    // Starts from lensStyle and overrides only the edge shadow, so every other lens setting
    // carries over.
    edgeShadow(Color.Black.copy(alpha = 0.45f))
}

internal val lowAlphaPair: Pair<Float, Float> = 0.6f to 0.65f

internal val highAlphaPair: Pair<Float, Float> = 0.73f to 0.8f
// endregion

// region chrome resolvers
@Composable
fun rememberChatGlass(): HazeState? {
    // The enabled check runs on every composition, so the chat can switch between glass and null
    // without losing its state.
    val enabled = glassChrome()
    // Remembered even when glass is off, so toggling glassChrome reuses the same HazeState rather
    // than remembering conditionally.
    val glass = rememberHazeState()
    return if (enabled) glass else null
}

/**
 * Lets callers pass the nullable state from the remember functions directly; a null state leaves
 * the modifier chain unchanged.
 */
fun Modifier.hazeSource(state: HazeState?): Modifier = when (state) {
    null -> this
    else -> hazeSource(state)
}

/**
 * Picks the border for chrome. Flat themes always get a 1dp outline. Otherwise a hairline is drawn
 * only when one is requested and glass is not enabled, and in every other case no border is drawn.
 */
@Composable
fun chromeEdge(hairline: Boolean = true): BorderStroke? {
    val colors = MaterialTheme.colorScheme
    val theme = glassThemeLocal.current
    return when {
        theme.isFlat -> BorderStroke(1.dp, colors.outline)
        hairline && !glassEnabledLocal.current ->
            BorderStroke(Dp.Hairline, colors.outlineVariant)
        else -> null
    }
}

/**
 * Appends a border only for a non-null stroke, so a null result from chromeEdge draws nothing.
 */
private fun Modifier.applyEdge(stroke: BorderStroke?, shape: Shape): Modifier = when (stroke) {
    null -> this
    else -> border(stroke, shape)
}

/**
 * Fills a chrome surface. Without a state it gets a plain background; with one it gets glass on
 * the CHROME layer. Either way the chromeEdge border is drawn on top, in the same shape.
 */
@Composable
fun Modifier.chromeSurface(
    state: HazeState?,
    shape: RoundedCornerShape,
    fallback: Color = MaterialTheme.colorScheme.surfaceContainer,
    hairline: Boolean = true,
    optics: ChromeOptics = ChromeOptics.Pane,
): Modifier {
    // In flat themes the tint is at least 0.9, because clearTintAlpha returns activeTintAlpha.
    // Otherwise clearTintAlpha is 0, so the tint is the optics' own minTintAlpha.
    val surfaced = when (state) {
        null -> background(fallback, shape)
        else -> glass(
            state,
            shape,
            fallback,
            GlassLayer.CHROME,
            max(clearTintAlpha(), optics.minTintAlpha),
            optics,
        )
    }
    // The edge comes last so the border draws over the glass or the fill.
    return surfaced.applyEdge(chromeEdge(hairline), shape)
}

/**
 * Extra tint for clear glass: 0.9 in flat themes and 0 otherwise, so non-flat popovers and chrome
 * rely only on their optics floor.
 */
@Composable
private fun clearTintAlpha(): Float =
    if (glassThemeLocal.current.isFlat) activeTintAlpha else 0f
// endregion

// region pages, buttons, readability
@Composable
fun GlassPage(
    overlay: @Composable () -> Unit = {},
    content: @Composable () -> Unit,
) {
    // Glass is on only when glassChrome allows it; otherwise the null state turns off both the
    // page source and popover glass.
    val enabled = glassChrome()
    val glass = rememberHazeState()
    val hazeState = if (enabled) glass else null

    // Popovers inside this page read this state through popoverSource as the backdrop they blur.
    CompositionLocalProvider(popoverHazeLocal provides hazeState) {
        Box(Modifier.fillMaxSize()) {
            // Only content is registered as a Haze source. The overlay sits outside it, so overlay
            // glass can blur the content without sampling itself.
            Box(Modifier.fillMaxSize().hazeSource(hazeState)) {
                content()
            }
            overlay()
        }
    }
}

@Composable
private fun popoverSource(): HazeState? = when {
    flatOverrideLocal.current || !glassEnabled() -> null
    else -> popoverHazeLocal.current
}

/**
 * Returns the container colour and modifier for a control. With no source, the control keeps its
 * solid container colour and only the edge is applied. With a source, the container becomes
 * transparent and the colour moves into a glass tint whose alpha is picked for readability.
 */
@Composable
fun glassControl(
    shape: RoundedCornerShape,
    container: Color,
    content: Color,
    source: HazeState? = hazeStateLocal.current,
    hairline: Boolean = false,
    overContent: Boolean = false,
): GlassControl {
    // Because hairline defaults to false, non-flat themes get no border here, while flat themes
    // still get the 1dp outline.
    val edge = chromeEdge(hairline)
    val base = Modifier.applyEdge(edge, shape)
    if (source == null) return GlassControl(container, base)
    val tintAlpha = contrastSafeTintAlpha(container, content, overContent = overContent)
    return GlassControl(
        Color.Transparent,
        Modifier.glass(
            source,
            shape,
            container,
            GlassLayer.CHROME,
            tintAlpha,
        ).then(base),
    )
}

/** Lowest tint alpha (in 0.05 steps) that keeps [content] readable over every candidate backdrop. */
@Composable
fun contrastSafeTintAlpha(
    tint: Color,
    content: Color,
    minRatio: Float = if (glassThemeLocal.current.isFlat) 7f else 4.5f,
    overContent: Boolean = false,
): Float {
    val colors = MaterialTheme.colorScheme
    // Candidate backdrops: the lowest surface container, and a half-alpha onSurface mixed over
    // surface.
    val backdrops = listOf(
        colors.surfaceContainerLowest,
        colors.onSurface.copy(alpha = midAlpha).compositeOver(colors.surface),
    )
    // Surfaces drawn over page content must also stay readable over inverseSurface, which adds a
    // third backdrop.
    val candidates = if (overContent) backdrops + colors.inverseSurface else backdrops
    // The search runs again only when the tint, content colour, backdrops or ratio change.
    return remember(tint, content, candidates, minRatio) {
        generateSequence(startTintAlpha) { it + 0.05f }.takeWhile { it < 1f }.firstOrNull { alpha ->
            candidates.all { backdrop ->
                contrastRatio(content, tint.copy(alpha = alpha).compositeOver(backdrop)) >= minRatio
            }
        } ?: 1f
    }
}

/**
 * Returns the colour and border for a reading surface. When it is not outlined, the border comes
 * from chromeEdge with a hairline. When it is outlined, there is always a 1dp stroke: outline in
 * flat themes and outlineVariant otherwise.
 */
@Composable
fun readingSurface(
    color: Color = MaterialTheme.colorScheme.surfaceContainer,
    outlined: Boolean = false,
): ReadingSurface {
    val colors = MaterialTheme.colorScheme
    return ReadingSurface(
        color,
        when {
            !outlined -> chromeEdge()
            glassThemeLocal.current.isFlat -> BorderStroke(1.dp, colors.outline)
            else -> BorderStroke(1.dp, colors.outlineVariant)
        },
    )
}

/**
 * Share of the window width that a glass drawer may take up.
 */
private const val drawerWidthFraction = 0.8f

@Composable
fun rememberDrawerGlass(): HazeState? {
    val enabled = glassChrome()
    val glass = rememberHazeState()
    return if (enabled) glass else null
}

/**
 * Draws a modal drawer sheet, with glass on the DRAWER layer when a state is given. The Material
 * container is then made transparent with zero tonal elevation so the glass shows through, and the
 * content is told through hazeActiveLocal that glass is active.
 */
@Composable
fun GlassDrawerSheet(
    state: HazeState?,
    drawerState: DrawerState,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = DrawerDefaults.shape
    val fallback = DrawerDefaults.modalContainerColor
    // Converts the window width from pixels to dp before scaling. For example, 1080px at density
    // 2.625 is about 411dp, so the drawer is capped near 329dp.
    val maxWidth = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() } * drawerWidthFraction
    val sized = modifier.widthIn(max = maxWidth)
    val surfaced = when (state) {
        // Drawer glass draws the modal container colour as a base and tints it using strategy: 0.9
        // for flat themes, 0.85 when glass is enabled, and 0.8 otherwise.
        null -> sized
        else -> sized.background(fallback, shape).glass(
            state,
            shape,
            fallback,
            GlassLayer.DRAWER,
            strategy(glassEnabledLocal.current, glassThemeLocal.current.isFlat),
            ChromeOptics.Frosted,
        )
    }
    ModalDrawerSheet(
        drawerState = drawerState,
        modifier = surfaced,
        drawerShape = shape,
        drawerContainerColor = if (state == null) fallback else Color.Transparent,
        drawerTonalElevation = if (state == null) DrawerDefaults.ModalDrawerElevation else 0.dp,
    ) {
        // Lets drawer content know whether it sits on glass.
        CompositionLocalProvider(hazeActiveLocal provides (state != null)) {
            content()
        }
    }
}
// endregion

// region overlays (menus / dialogs / sheets)
@Composable
fun GlassDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    shape: Shape = MaterialTheme.shapes.extraLarge,
    containerColor: Color = MenuDefaults.containerColor,
    offset: DpOffset = DpOffset.Zero,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Back closes the menu only while it is open.
    if (expanded) BackClosesOverlay(onDismissRequest)
    // When an overlay host exists, the menu is drawn there, away from the anchor's place in the
    // tree, and this function returns early.
    if (LocalGlassOverlay.current != null) {
        // Track the anchor's bounds so the overlay host can place the menu.
        var anchorBounds by remember { mutableStateOf(Rect.Zero) }
        // The zero-size Spacer is always composed, even while the menu is closed, so the anchor
        // bounds are already known when the menu opens.
        Spacer(
            Modifier.onGloballyPositioned { coordinates ->
                coordinates.parentLayoutCoordinates?.let { anchorBounds = it.boundsInRoot() }
            }
        )
        if (expanded) {
            // Content colour is provided inside the hosted lambda because that content composes in
            // the overlay host, not here.
            hostInOverlay {
                CompositionLocalProvider(LocalContentColor provides contentColorFor(containerColor)) {
                    OverlayDropdownMenu(
                        anchorBounds,
                        offset,
                        onDismissRequest,
                        modifier.hoverHandCursor(),
                        shape,
                        containerColor,
                        content,
                    )
                }
            }
        }
        return
    }
    // Without an overlay host, a null popover source means a standard DropdownMenu with a
    // chromeEdge border; otherwise a popup with glass is built by hand.
    val glass = popoverSource()
    val menuState = rememberGlassMenuState(onDismissRequest)
    val glassEnabled = glassEnabledLocal.current
    val edge = chromeEdge()
    CompositionLocalProvider(LocalContentColor provides contentColorFor(containerColor)) {
        if (glass == null) {
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = onDismissRequest,
                modifier = modifier.hoverHandCursor().then(menuState.modifier),
                offset = offset,
                shape = shape,
                containerColor = containerColor,
                border = edge,
            ) {
                menuState.MenuEffects()
                content()
            }
        } else {
            // The popup is placed below the anchor, shifted by offset.
            DropdownMenuPopup(
                expanded = expanded,
                onDismissRequest = onDismissRequest,
                popupPositionProvider = MenuDefaults.rememberDropdownMenuPopupPositionProvider(
                    MenuAnchorPosition.Below,
                    offset,
                ),
            ) {
                GlassContainer(glassEnabled) {
                    Surface(
                        shape = shape,
                        color = Color.Transparent,
                        tonalElevation = 0.dp,
                        shadowElevation = 0.dp,
                    ) {
                        // The container colour is painted under the glass as a base. The edge
                        // follows the glass, and padding comes after the edge so the border stays
                        // on the outer rim. The width is sized to the widest item, and long menus
                        // scroll.
                        Column(
                            modifier
                                .hoverHandCursor()
                                .then(menuState.modifier)
                                .background(containerColor, shape)
                                .glass(
                                    glass,
                                    shape,
                                    containerColor,
                                    GlassLayer.POPOVER,
                                    clearTintAlpha(),
                                    ChromeOptics.Frosted,
                                )
                                .applyEdge(edge, shape)
                                .padding(vertical = 8.dp)
                                .width(IntrinsicSize.Max)
                                .verticalScroll(rememberScrollState())
                        ) {
                            // MenuEffects from the menu state is called at the start of the
                            // content in both the Material and the glass branch.
                            menuState.MenuEffects()
                            content()
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun ExposedDropdownMenuBoxScope.GlassExposedDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // With an overlay host, the shared GlassDropdownMenu path is used, with the anchor width as a
    // minimum. Without one, the scope's ExposedDropdownMenu is used.
    val overlay = LocalGlassOverlay.current
    if (overlay != null) {
        val density = LocalDensity.current
        // Starts as Dp.Unspecified until the first layout pass reports the anchor's width.
        var width by remember { mutableStateOf(Dp.Unspecified) }
        Spacer(
            Modifier.onGloballyPositioned { coords ->
                coords.parentLayoutCoordinates?.let { parent ->
                    width = with(density) { parent.size.width.toDp() }
                }
            }
        )
        // widthIn(min = width) keeps the hosted menu at least as wide as the anchor field.
        GlassDropdownMenu(
            expanded = expanded, onDismissRequest = onDismissRequest,
            modifier = modifier.widthIn(min = width), content = content,
        )
    } else {
        ExposedDropdownMenu(
            expanded = expanded, onDismissRequest = onDismissRequest,
            modifier = modifier, content = content,
        )
    }
}

@Composable
fun GlassAlertDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    dismissButton: @Composable (() -> Unit)? = null,
    icon: @Composable (() -> Unit)? = null,
    title: @Composable (() -> Unit)? = null,
    text: @Composable (() -> Unit)? = null,
    properties: DialogProperties = DialogProperties(),
) {
    // The confirm and dismiss buttons are wrapped so they show a hand cursor on hover, in both the
    // overlay and the Material path.
    val confirm: @Composable () -> Unit = {
        Box(Modifier.hoverHandCursor()) { confirmButton() }
    }
    val dismiss: (@Composable () -> Unit)? = dismissButton?.let { button ->
        @Composable { Box(Modifier.hoverHandCursor()) { button() } }
    }
    // Passing null when dismissOnBackPress is false stops back from closing the dialog.
    BackClosesOverlay(if (properties.dismissOnBackPress) onDismissRequest else null)
    // hostInOverlay returns true when it hosted the dialog, and then nothing else is drawn here.
    if (hostInOverlay { OverlayAlertDialog(onDismissRequest, confirm, modifier, dismiss, icon, title, text) }) return
    OverlayOpenedEffect()
    val glass = popoverSource()
    val shape = AlertDialogDefaults.shape
    val flat = AlertDialogDefaults.containerColor
    val edge = chromeEdge()
    // dialogSizing is applied before the glass, so the glass fills the sized dialog.
    val sized = modifier.dialogSizing()
    // The dialog's tint alpha is chosen for readability of its text colour, including over
    // inverseSurface, because a dialog sits over page content.
    val surfaced = when (glass) {
        null -> sized
        else -> sized.background(flat, shape).glass(
            glass,
            shape,
            flat,
            GlassLayer.POPOVER,
            contrastSafeTintAlpha(flat, AlertDialogDefaults.textContentColor, overContent = true),
            ChromeOptics.Frosted,
        )
    }
    // When glass is used, the container is transparent with zero tonal elevation, so the glass
    // modifier is what shows.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = confirm,
        modifier = surfaced.applyEdge(edge, shape),
        dismissButton = dismiss,
        icon = icon,
        title = title,
        text = text,
        containerColor = if (glass == null) flat else Color.Transparent,
        tonalElevation = if (glass == null) AlertDialogDefaults.TonalElevation else 0.dp,
        properties = properties,
    )
}

@Composable
fun GlassModalBottomSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    BackClosesOverlay(onDismissRequest)
    // When hosting in an overlay succeeds the function returns; otherwise a Material sheet opens
    // with an overlay-opened effect.
    if (hostInOverlay { OverlayBottomSheet(onDismissRequest, modifier, content) }) return
    OverlayOpenedEffect()
    ModalBottomSheet(
        onDismissRequest = onDismissRequest, modifier = modifier,
        sheetState = rememberBottomSheetState(
            SheetValue.Hidden,
            setOf(SheetValue.Hidden, SheetValue.Expanded),
        ),
        shape = BottomSheetDefaults.ExpandedShape,
        containerColor = BottomSheetDefaults.ContainerColor,
        content = content,
    )
}
// endregion

/** Drawer tint: flat themes get the strongest, enabled glass a slightly stronger one. */
private fun strategy(glassEnabled: Boolean, flat: Boolean): Float =
    if (flat) activeTintAlpha else if (glassEnabled) strongTintAlpha else 0.8f

/** Popovers, and chrome where a backdrop isn't supported, blur only the registered sources. */
private fun HazeState.glassSource(layer: GlassLayer): HazeInput =
    if (layer != GlassLayer.POPOVER && (layer != GlassLayer.CHROME || backdropChromeSupported())) {
        HazeInput.Backdrop(this)
    } else {
        HazeInput.Sources(this)
    }

// region edges
@Composable
fun StatusBarEdge(
    state: HazeState?,
    modifier: Modifier = Modifier,
) {
    // The strip is exactly the height of the status bar inset.
    FeedEdge(
        state,
        modifier.fillMaxWidth().windowInsetsTopHeight(WindowInsets.statusBars),
        remember {
            // The blur is full over the top 85% of the strip and fades out over the last 15%.
            Brush.verticalGradient(
                0f to Color.Black,
                0.85f to Color.Black,
                1f to Color.Transparent,
            )
        },
    )
}

@Composable
fun ComposerEdge(
    state: HazeState?,
    clearance: Dp,
    modifier: Modifier = Modifier,
) {
    // A clearance of zero or less draws no edge at all.
    if (clearance <= 0.dp) return
    val screenOffset = FloatingToolbarDefaults.ScreenOffset
    val screenOffsetPx = with(LocalDensity.current) { screenOffset.toPx() }
    // The strip sits above the IME inset. With glass it grows by the toolbar screen offset, and
    // its mask fades the blur in over that first offset from the top.
    FeedEdge(
        state,
        modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.ime)
            .height(if (state == null) clearance else clearance + screenOffset),
        remember(screenOffsetPx) {
            Brush.verticalGradient(
                0f to Color.Transparent,
                1f to Color.Black,
                startY = 0f,
                endY = screenOffsetPx,
            )
        },
    )
}

/**
 * Draws a feed edge strip. Without a state it is an opaque surface fill. With a state it is a blur
 * of the CHROME-layer input at twice the base radius, tinted with surface at 0.9 for flat themes
 * or 0.4 otherwise, and shaped by the given mask brush.
 */
@Composable
private fun FeedEdge(
    state: HazeState?,
    strip: Modifier,
    thinning: Brush,
) {
    val surface = MaterialTheme.colorScheme.surface
    if (state == null) {
        Box(strip.background(surface))
        return
    }
    val tintAlpha = if (glassThemeLocal.current.isFlat) activeTintAlpha else mutedTintAlpha
    // The style is rebuilt only when the surface colour, tint or mask changes.
    val style = remember(surface, tintAlpha, thinning) {
        HazeBlurStyle {
            blurRadius(blurRadius * blurScale)
            backgroundColor(surface)
            colorEffects(listOf(HazeColorEffect.tint(surface.copy(alpha = tintAlpha))))
            mask(thinning)
        }
    }
    Box(strip.hazeBlur(state.glassSource(GlassLayer.CHROME), style))
}
// endregion

// region glass
@Composable
private fun Modifier.glass(
    state: HazeState,
    shape: Shape,
    color: Color,
    layer: GlassLayer,
    tintAlpha: Float,
    optics: ChromeOptics = ChromeOptics.Pane,
): Modifier {
    val input = state.glassSource(layer)
    if (AppearanceStore.appearance.collectAsState().value.glassRendering == GlassRendering.Blurred) {
        val floor = optics.blurTintAlpha(glassEnabledLocal.current)
        // The optics supply a floor, so the blur tint is never below it. For example, a 0 tint
        // with a floor of 0.6 gives 0.6.
        val style = remember(color, tintAlpha, floor) { blurStyle(color, max(tintAlpha, floor)) }
        return clip(shape).hazeBlur(input, style)
    }
    // The glass style needs a rounded shape, so any other shape is drawn as a 16dp rounded
    // rectangle.
    val roundedShape = (shape as? RoundedCornerShape) ?: fallbackShape
    val material = material3(
        optics.material(glassEnabledLocal.current),
        color,
        color.copy(alpha = tintAlpha),
    )
    val style = remember(roundedShape, material) {
        material.then {
            shape(roundedShape)
            whitePoint(clearWhitePoint)
            contrast(clearContrast)
        }
    }
    return hazeGlass(input, style, HazePerformanceMode.Quality)
}

/**
 * Plain blur at the base radius over a solid backgroundColor, with the colour applied again as a
 * tint at the given alpha.
 */
private fun blurStyle(color: Color, tintAlpha: Float): HazeBlurStyle = HazeBlurStyle {
    blurRadius(blurRadius)
    backgroundColor(color)
    colorEffects(listOf(HazeColorEffect.tint(color.copy(alpha = tintAlpha))))
}

/**
 * Glass chrome is on unless the flat override is set or the theme asks for reduced transparency.
 */
@Composable
fun glassChrome(): Boolean =
    !flatOverrideLocal.current && !glassThemeLocal.current.reduceTransparency
// endregion
