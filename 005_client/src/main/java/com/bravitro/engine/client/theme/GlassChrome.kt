/*
 * Draws the app's chrome (panels, controls, drawers, menus, dialogs and the feed's top and bottom
 * edges) either as Haze blur or refracting glass over a shared HazeState, or as flat Material
 * surfaces when no state is available. GlassPage marks its content as a blur source and publishes
 * that state through pageHazeStateLocal, where popovers pick it up. The remember helpers return a
 * state only when glassChrome() allows glass. Every glass path funnels through the private
 * Modifier.glass, which picks frosted blur or refraction from AppSettings and its Haze input from
 * hazeInputFor. Tint alphas come from the contrast setting, fixed constants, or a contrast search
 * that keeps text readable over reference backdrops.
 */
package com.bravitro.engine.client.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingToolbarDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorPosition
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.bravitro.engine.client.designsystem.atoms.CoversNativeGlass
import com.bravitro.engine.client.designsystem.atoms.rememberPopoverCover
import com.bravitro.engine.client.screens.identityModifier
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

/**
 * Default blur source for glassControl; the null default makes controls outside a provider draw
 * flat with their container color.
 */
val hazeStateLocal: ProvidableCompositionLocal<HazeState?> = staticCompositionLocalOf { null }

@Composable
fun rememberChatGlass(): HazeState? {
    // The Haze state is remembered whether or not glass is allowed, so it keeps its identity when
    // glassChrome() flips and the composition's remember calls stay in the same order.
    val present = glassChrome()
    val haze = rememberHazeState()
    return if (present) haze else null
}

/** Marks [state] as a blur source; a null state leaves the modifier untouched. */
fun hazeSource(modifier: Modifier, state: HazeState?): Modifier = if (state == null) modifier else modifier.hazeSource(state)

/** The chrome outline: a 1dp outline under contrast boost, otherwise an optional hairline. */
@Composable
fun chromeEdge(hairline: Boolean = true): BorderStroke? {
    // Contrast boost is checked first, so it gives a 1dp outline even when glass is on; the
    // hairline appears only when glass is disabled, and null means no border at all.
    val colorScheme = MaterialTheme.colorScheme
    return if (glassThemeLocal.current.contrastIncreased) {
        BorderStroke(1.dp, colorScheme.outline)
    } else if (hairline && !glassEnabledLocal.current) {
        BorderStroke(Dp.Hairline, colorScheme.outlineVariant)
    } else {
        null
    }
}

/**
 * Lets callers chain an optional border without branching; a null stroke returns the receiver
 * unchanged.
 */
private fun Modifier.borderIfAny(stroke: BorderStroke?, shape: Shape): Modifier = if (stroke == null) this else border(stroke, shape)

/**
 * Without a state the shape is filled with fallback. With one it becomes glass whose tint alpha is
 * the larger of the contrast floor and the optics' liquidTint, so contrast boost raises the tint
 * to at least 0.9. The edge is added after the surface so it draws on top.
 */
@Composable
fun Modifier.chromeSurface(
    state: HazeState?,
    shape: RoundedCornerShape,
    fallback: Color = MaterialTheme.colorScheme.surfaceContainer,
    hairline: Boolean = true,
    optics: GlassShape = GlassShape.Pane,
): Modifier {
    val surface = if (state == null) {
        background(fallback, shape)
    } else {
        glass(state, shape, fallback, GlassSurface.CHROME, max(clearTintAlpha(), optics.liquidTint), optics)
    }
    return surface.borderIfAny(chromeEdge(hairline = hairline), shape)
}

/**
 * Tint alpha for chrome whose tint is otherwise fully clear (0), raised to 0.9 under contrast
 * boost.
 */
@Composable
private fun clearTintAlpha(): Float = if (glassThemeLocal.current.contrastIncreased) STRONG_CHROME_ALPHA else 0f

/**
 * Set by GlassPage to its content's blur state, or to null when glass is off; popoverSource reads
 * it so menus and dialogs blur the page beneath them.
 */
val pageHazeStateLocal: ProvidableCompositionLocal<HazeState?> = staticCompositionLocalOf { null }

/**
 * Alpha of onSurface laid over surface to build the mid-tone reference backdrop in the contrast
 * search.
 */
private const val HALF_ALPHA = 0.5f

/**
 * First tint alpha the contrast search tries; lower alphas are never returned.
 */
private const val CONTRAST_SEARCH_START = 0.15f

/**
 * Only content sits inside the blur-source box. The overlay is its sibling, drawn above the page,
 * and is not registered as a source, so popovers that blur this page do not sample it.
 */
@Composable
fun GlassPage(overlay: @Composable () -> Unit = {}, content: @Composable () -> Unit) {
    val present = glassChrome()
    val haze = rememberHazeState()
    val state = if (present) haze else null
    CompositionLocalProvider(pageHazeStateLocal provides state) {
        Box(Modifier.fillMaxSize()) {
            Box(hazeSource(Modifier.fillMaxSize(), state)) {
                content()
            }
            overlay()
        }
    }
}

/** The page's blur source for popovers, or null where popovers cannot glass. */
@Composable
private fun popoverSource(): HazeState? =
    if (platformBlurLocal.current || !popoverGlassSupported()) null else pageHazeStateLocal.current

/**
 * Returns the container color and modifier a control should use. Without a source it is the plain
 * container plus its edge. With a source the container turns transparent and the color moves into
 * the glass tint. hairline defaults to false, so the edge appears only under contrast boost.
 */
@Composable
fun glassControl(
    shape: RoundedCornerShape,
    container: Color,
    content: Color,
    source: HazeState? = hazeStateLocal.current,
    hairline: Boolean = false,
    overContent: Boolean = false,
): GlassContainer {
    val edge = Modifier.borderIfAny(chromeEdge(hairline = hairline), shape)
    // A null source returns early with the flat variant; past this line the state is non-null.
    val state = source ?: return GlassContainer(container, edge)
    // The tint is the lowest alpha that keeps content readable over the reference backdrops;
    // overContent adds the inverse surface to those backdrops.
    val tintAlpha = contrastSafeTintAlpha(container, content, overContent = overContent)
    return GlassContainer(
        Color.Transparent,
        Modifier.glass(state, shape, container, GlassSurface.CHROME, tintAlpha).then(edge),
    )
}

/**
 * The lowest tint alpha, stepping up from [CONTRAST_SEARCH_START], at which [content] keeps
 * [minRatio] against [tint] over every reference backdrop; 1 when none does.
 */
@Composable
fun contrastSafeTintAlpha(
    tint: Color,
    content: Color,
    minRatio: Float = if (glassThemeLocal.current.contrastIncreased) 7f else 4.5f,
    overContent: Boolean = false,
): Float {
    // The backdrops stand for what may sit behind the glass: the lightest surface container and a
    // half-alpha onSurface over surface. overContent adds inverseSurface for glass that floats
    // over arbitrary page content.
    val colorScheme = MaterialTheme.colorScheme
    val base = listOf(
        colorScheme.surfaceContainerLowest,
        colorScheme.onSurface.copy(alpha = HALF_ALPHA).compositeOver(colorScheme.surface),
    )
    val backdrops = if (overContent) base + colorScheme.inverseSurface else base
    // Memoised on all inputs, so the search reruns only when a color, the backdrop list or the
    // ratio changes.
    return remember(tint, content, backdrops, minRatio) {
        // Tries 0.15, 0.20, 0.25 and so on in steps of 0.05 below 1. The first alpha at which the
        // tinted color over every backdrop reaches minRatio against content wins. For example, if
        // 0.40 fails on the mid-tone backdrop but 0.45 passes on all of them, 0.45 is returned. If
        // no step passes, the result is 1, a fully opaque tint.
        generateSequence(CONTRAST_SEARCH_START) { it + 0.05f }
            .takeWhile { it < 1f }
            .firstOrNull { alpha ->
                backdrops.all { backdrop ->
                    contrastRatio(content, tint.copy(alpha = alpha).compositeOver(backdrop)) >= minRatio
                }
            } ?: 1f
    }
}

/**
 * An outlined surface always gets a 1dp border, in outline under contrast boost and in
 * outlineVariant otherwise. A non-outlined one follows chromeEdge with its default hairline.
 */
@Composable
fun readingSurface(
    color: Color = MaterialTheme.colorScheme.surfaceContainer,
    outlined: Boolean = false,
): ReadingSurface {
    val colorScheme = MaterialTheme.colorScheme
    val border = if (!outlined) {
        chromeEdge()
    } else if (glassThemeLocal.current.contrastIncreased) {
        BorderStroke(1.dp, colorScheme.outline)
    } else {
        BorderStroke(1.dp, colorScheme.outlineVariant)
    }
    return ReadingSurface(color, border)
}

/**
 * Same gating as rememberChatGlass, giving the drawer its own state, which is null when glass is
 * not allowed.
 */
@Composable
fun rememberDrawerGlass(): HazeState? {
    val present = glassChrome()
    val haze = rememberHazeState()
    return if (present) haze else null
}

/**
 * True inside a GlassDrawerSheet's content while the sheet is drawn as glass, so children can
 * adapt to the translucent background.
 */
val drawerGlassLocal: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

@Composable
fun GlassDrawerSheet(
    state: HazeState?,
    drawerState: DrawerState,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The window width is converted to dp and the sheet is capped at 80% of it; a 400dp-wide
    // window allows at most 320dp.
    val shape = DrawerDefaults.shape
    val containerColor = DrawerDefaults.modalContainerColor
    val windowWidth = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() }
    val sized = modifier.widthIn(max = windowWidth * DRAWER_SHEET_WIDTH_FRACTION)
    // In the glass path the container color is painted under the glass, and ModalDrawerSheet below
    // gets a transparent container and zero tonal elevation, so Material draws nothing over the
    // glass.
    val sheetModifier = if (state == null) {
        sized
    } else {
        sized.background(containerColor, shape).glass(
            state,
            shape,
            containerColor,
            GlassSurface.DRAWER,
            drawerTintAlpha(glassEnabledLocal.current, glassThemeLocal.current.contrastIncreased),
            GlassShape.Frosted,
        )
    }
    ModalDrawerSheet(
        drawerState = drawerState,
        modifier = sheetModifier,
        drawerShape = shape,
        drawerContainerColor = if (state == null) containerColor else Color.Transparent,
        drawerTonalElevation = if (state == null) DrawerDefaults.ModalDrawerElevation else 0.dp,
    ) {
        // Publishes whether this sheet is glass for the content only; code outside the sheet still
        // sees the default false.
        CompositionLocalProvider(drawerGlassLocal provides (state != null)) {
            content()
        }
    }
}

/**
 * With no popover source this is a stock DropdownMenu. Otherwise a DropdownMenuPopup hosts a
 * hand-built Surface and Column that recreate the menu's 8dp vertical padding, intrinsic-max width
 * and scrolling, with glass drawn between the container background and the edge.
 */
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
    // Null under platform blur, when popovers cannot glass, or when no GlassPage has published a
    // state; any of these selects the flat branch.
    val state = popoverSource()
    val cover = rememberPopoverCover(onDismissRequest)
    // Whether glass is enabled is read here, outside the popup, and passed to PopoverGlassHost
    // explicitly.
    val overContent = glassEnabledLocal.current
    val edge = chromeEdge()
    // Both branches share a content color derived from the container, so items stay legible
    // whether the container is opaque or glass.
    CompositionLocalProvider(LocalContentColor provides contentColorFor(containerColor)) {
        if (state == null) {
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = onDismissRequest,
                modifier = modifier.then(cover.boundsModifier),
                offset = offset,
                shape = shape,
                containerColor = containerColor,
                border = edge,
            ) {
                // In both branches cover.Shown() runs before the items, and the cover's bounds
                // modifier goes on the menu's outer modifier.
                cover.Shown()
                content()
            }
        } else {
            DropdownMenuPopup(
                expanded,
                onDismissRequest,
                popupPositionProvider = MenuDefaults.rememberDropdownMenuPopupPositionProvider(MenuAnchorPosition.Below, offset),
            ) {
                PopoverGlassHost(overContent) {
                    Surface(
                        shape = shape,
                        color = Color.Transparent,
                        tonalElevation = 0.dp,
                        shadowElevation = 0.dp,
                    ) {
                        Column(
                            modifier = modifier
                                .then(cover.boundsModifier)
                                .background(containerColor, shape)
                                .glass(state, shape, containerColor, GlassSurface.POPOVER, clearTintAlpha(), GlassShape.Frosted)
                                .borderIfAny(edge, shape)
                                .padding(vertical = 8.dp)
                                .width(IntrinsicSize.Max)
                                .verticalScroll(rememberScrollState()),
                        ) {
                            cover.Shown()
                            content()
                        }
                    }
                }
            }
        }
    }
}

/**
 * Uses the same flat-or-glass split as the menu, but keeps the stock AlertDialog layout. In the
 * glass path the dialog container turns transparent with zero elevation, while the background, the
 * glass and the edge are carried on the modifier.
 */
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
    // Runs before the dialog is built, so it runs on both the flat and the glass path.
    CoversNativeGlass()
    val state = popoverSource()
    val shape = AlertDialogDefaults.shape
    val containerColor = AlertDialogDefaults.containerColor
    val edge = chromeEdge()
    val base = identityModifier(modifier)
    val surface = if (state == null) {
        base
    } else {
        // The tint comes from the contrast search against the dialog's text color with overContent
        // set, so the inverse surface counts among the backdrops.
        base.background(containerColor, shape).glass(
            state,
            shape,
            containerColor,
            GlassSurface.POPOVER,
            contrastSafeTintAlpha(containerColor, AlertDialogDefaults.textContentColor, overContent = true),
            GlassShape.Frosted,
        )
    }
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = confirmButton,
        modifier = surface.borderIfAny(edge, shape),
        dismissButton = dismissButton,
        icon = icon,
        title = title,
        text = text,
        containerColor = if (state == null) containerColor else Color.Transparent,
        tonalElevation = if (state == null) AlertDialogDefaults.TonalElevation else 0.dp,
        properties = properties,
    )
}

/**
 * Always a flat Material sheet with no glass path; skipPartiallyExpanded makes it open straight to
 * the expanded state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GlassModalBottomSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    CoversNativeGlass()
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = BottomSheetDefaults.ExpandedShape,
        containerColor = BottomSheetDefaults.ContainerColor,
        content = content,
    )
}

/**
 * The drawer's tint alpha is 0.9 under contrast boost, 0.85 with glass enabled and 0.8 otherwise;
 * the boost check wins over the glass flag.
 */
private fun drawerTintAlpha(glassEnabled: Boolean, contrastBoost: Boolean): Float =
    if (contrastBoost) STRONG_CHROME_ALPHA else if (glassEnabled) MEDIUM_CHROME_ALPHA else 0.8f

/** Popovers, and chrome where the backdrop cannot be sampled, blur only the registered sources. */
private fun hazeInputFor(state: HazeState, surface: GlassSurface): HazeInput =
    if (surface == GlassSurface.POPOVER || (surface == GlassSurface.CHROME && !isGlassEnabled)) HazeInput.Sources(state) else HazeInput.Backdrop(state)

/**
 * The strip is exactly the status-bar inset tall. Its mask stays opaque down to 85% of that
 * height, then fades to transparent at the bottom edge.
 */
@Composable
fun StatusBarEdge(state: HazeState?, modifier: Modifier = Modifier) {
    val strip = modifier.fillMaxWidth().windowInsetsTopHeight(WindowInsets.statusBars)
    val thinning = remember {
        Brush.verticalGradient(
            0f to Color.Black,
            0.85f to Color.Black,
            1f to Color.Transparent,
        )
    }
    FeedEdge(state, strip, thinning)
}

/**
 * The strip sits above the keyboard inset. With a blur state it is ScreenOffset taller than
 * clearance so the fade has room; its mask rises from transparent at the top to opaque at
 * fadeHeight pixels.
 */
@Composable
fun ComposerEdge(state: HazeState?, clearance: Dp, modifier: Modifier = Modifier) {
    // A zero or negative clearance draws nothing.
    if (clearance <= 0.dp) return
    val screenOffset = FloatingToolbarDefaults.ScreenOffset
    // The fade length is ScreenOffset in pixels, because the gradient's startY and endY are given
    // in pixels.
    val fadeHeight = with(LocalDensity.current) { screenOffset.toPx() }
    val strip = modifier
        .fillMaxWidth()
        .windowInsetsPadding(WindowInsets.ime)
        .height(if (state == null) clearance else clearance + screenOffset)
    val thinning = remember(fadeHeight) {
        Brush.verticalGradient(
            0f to Color.Transparent,
            1f to Color.Black,
            startY = 0f,
            endY = fadeHeight,
        )
    }
    FeedEdge(state, strip, thinning)
}

/** A blurred strip of the feed faded by [thinning]; a flat surface strip without a blur source. */
@Composable
private fun FeedEdge(state: HazeState?, strip: Modifier, thinning: Brush) {
    // Without a state the strip is filled with the opaque surface color, so the feed is hidden
    // behind it rather than blurred.
    val surface = MaterialTheme.colorScheme.surface
    if (state == null) {
        Box(strip.background(surface))
        return
    }
    // Feed edges use a light tint of 0.4, raised to 0.9 under contrast boost.
    val tintAlpha = if (glassThemeLocal.current.contrastIncreased) STRONG_CHROME_ALPHA else FEED_ALPHA
    val style = remember(surface, tintAlpha, thinning) {
        HazeBlurStyle {
            // Feed edges blur at twice the chrome radius, that is 48dp.
            blurRadius(BLUR_RADIUS * BLUR_RADIUS_SCALE)
            backgroundColor(surface)
            colorEffects(listOf(HazeColorEffect.tint(surface.copy(alpha = tintAlpha))))
            mask(thinning)
        }
    }
    // Feed edges count as chrome for input selection, so they read the backdrop when glass is
    // enabled and only the registered sources otherwise.
    Box(strip.hazeBlur(hazeInputFor(state, GlassSurface.CHROME), style))
}

/** Frosted blur when the user picked it, otherwise the refracting glass style for [optics]. */
@Composable
private fun Modifier.glass(
    state: HazeState,
    shape: Shape,
    color: Color,
    layer: GlassSurface,
    tintAlpha: Float,
    optics: GlassShape = GlassShape.Pane,
): Modifier {
    // The input is chosen once and shared by both the frosted and the refracting path.
    val input = hazeInputFor(state, layer)
    // The chrome setting is collected on every call, so changing it recomposes the glass between
    // the two styles.
    if (AppSettings.state.collectAsState().value.chrome == ChromeStyle.Blurred) {
        // The frosted tint never drops below the optics' frost floor; for example, a tint of 0
        // with a floor of 0.3 yields 0.3.
        val floor = optics.frostAmount(glassEnabledLocal.current)
        val style = remember(color, tintAlpha, floor) { frostedStyle(color, max(tintAlpha, floor)) }
        // The blur is clipped to the shape first, so it stays within the rounded outline.
        return clip(shape).hazeBlur(input, style)
    }
    // Refraction needs a RoundedCornerShape; any other shape is replaced by 16dp rounded corners.
    val glassShape = shape as? RoundedCornerShape ?: defaultGlassShape
    val style = optics.styleFor(glassEnabledLocal.current).material3(color, color.copy(alpha = tintAlpha))
    // The shape, white point and contrast are layered on top of the material3 style, and the
    // result is remembered until the shape or the style changes.
    val shaped = remember(glassShape, style) {
        style.then {
            shape(glassShape)
            whitePoint(GLASS_WHITE_POINT)
            contrast(GLASS_CONTRAST)
        }
    }
    return hazeGlass(input, shaped, HazePerformanceMode.Quality)
}

/**
 * A blur-only style: a fixed 24dp radius and the color as background, tinted with the same color
 * at tintAlpha.
 */
private fun frostedStyle(color: Color, tintAlpha: Float): HazeBlurStyle = HazeBlurStyle {
    blurRadius(BLUR_RADIUS)
    backgroundColor(color)
    colorEffects(listOf(HazeColorEffect.tint(color.copy(alpha = tintAlpha))))
}

/**
 * Glass is drawn only when the platform-blur flag is off and the user has not reduced
 * transparency; otherwise every remember helper yields a null state.
 */
@Composable
fun glassChrome(): Boolean = !platformBlurLocal.current && !glassThemeLocal.current.transparencyReduced

private const val DRAWER_SHEET_WIDTH_FRACTION = 0.8f
/**
 * The tint floor used under contrast boost throughout this file.
 */
private const val STRONG_CHROME_ALPHA = 0.9f
private const val MEDIUM_CHROME_ALPHA = 0.85f
private const val BLUR_RADIUS_SCALE = 2
private const val FEED_ALPHA = 0.4f
private val BLUR_RADIUS = 24.dp
private val defaultGlassShape: RoundedCornerShape = RoundedCornerShape(16.dp)
/**
 * Chrome refracts strongly (56dp) within 28dp of the edge, with a small fixed specular.
 */
private val chromeOptics = GlassOptics(chromaticAberrationStrength = 0.85f, edgeSoftness = 0.35f, refractionMagnitude = 56.dp, specularIntensity = OpticalSizeValue.Fixed(4.dp), refractionProfile = RefractionProfile.Edge(range = 28.dp))
val chromeStyle: GlassStyle = GlassStyle.clear.then {
    optics(chromeOptics)
}

/**
 * Surfaces refract far less (14dp) with softer edges than chrome.
 */
private val surfaceOptics = GlassOptics(chromaticAberrationStrength = 0.7f, edgeSoftness = 0.5f, refractionMagnitude = 14.dp, specularIntensity = OpticalSizeValue.Fixed(3.dp), refractionProfile = RefractionProfile.Edge(range = 24.dp))
val surfaceStyle: GlassStyle = GlassStyle.clear.then {
    optics(surfaceOptics)
}

/**
 * Popovers use a wide 20dp specular and set the white point to zero.
 */
private val popoverOptics = GlassOptics(chromaticAberrationStrength = 0.85f, edgeSoftness = 0.35f, refractionMagnitude = 28.dp, specularIntensity = OpticalSizeValue.Fixed(20.dp), whitePoint = 0f, refractionProfile = RefractionProfile.Edge(range = 24.dp))
val popoverStyle: GlassStyle = GlassStyle.clear.then {
    optics(popoverOptics)
}

private val drawerOptics = GlassOptics(chromaticAberrationStrength = 1f, edgeSoftness = 0.35f, refractionMagnitude = 52.dp, specularIntensity = OpticalSizeValue.Fixed(10.dp), ambientResponse = 0.35f, whitePoint = 0f, refractionProfile = RefractionProfile.Edge(range = 12.dp))
/**
 * Starts from drawerOptics, then sets aberration, edge softness, specular, fresnel, light position
 * and edge shadow in the same block.
 */
val drawerStyle: GlassStyle = GlassStyle.clear.then {
    optics(drawerOptics)
    chromaticAberrationStrength(0.5f)
    edgeSoftness(3.dp)
    specularIntensity(1f)
    specularExponent(6f)
    ambientResponse(0.35f)
    fresnelExponent(1.8f)
    lightPosition(BiasAlignment(0.5f, 1.4f))
    edgeShadow(Color.Black.copy(alpha = 0.22f))
}

/** The drawer style with a deeper edge shadow. */
val drawerEdgeStyle: GlassStyle = drawerStyle.then {
    edgeShadow(Color.Black.copy(alpha = 0.45f))
}

private const val GLASS_BLEND = 0.5f
private const val GLASS_WHITE_POINT = 0f
private const val GLASS_CONTRAST = 0f

/**
 * When true, glassChrome() is false and popoverSource() returns null, so every glass path here
 * falls back to flat surfaces.
 */
val platformBlurLocal: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

val edgeFade: Pair<Float, Float> = 0.6f to 0.65f

val overlayAlpha: Pair<Float, Float> = 0.73f to 0.8f
