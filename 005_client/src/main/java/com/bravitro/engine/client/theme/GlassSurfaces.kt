package com.bravitro.engine.client.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerDefaults
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/*
 * The glass chrome's dialog, menu, sheet and reading surface, drawn as plain Material surfaces: the
 * blur / refraction packages the glass rendering needs (GlassChrome.kt) are not served, so these
 * keep its signatures and outline rules without a blur source.
 */

/** The chrome outline: 1dp under contrast boost, otherwise an optional hairline while glass is off. */
@Composable
fun chromeEdge(hairline: Boolean = true): BorderStroke? = when {
    glassThemeLocal.current.contrastIncreased -> BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
    hairline && !glassEnabledLocal.current -> BorderStroke(Dp.Hairline, MaterialTheme.colorScheme.outlineVariant)
    else -> null
}

/** Colour and outline behind reading text; an [outlined] surface always gets a 1dp stroke. */
@Composable
fun readingSurface(
    color: Color = MaterialTheme.colorScheme.surfaceContainer,
    outlined: Boolean = false,
): ReadingSurface {
    val colorScheme = MaterialTheme.colorScheme
    val border = when {
        !outlined -> chromeEdge()
        glassThemeLocal.current.contrastIncreased -> BorderStroke(1.dp, colorScheme.outline)
        else -> BorderStroke(1.dp, colorScheme.outlineVariant)
    }
    return ReadingSurface(color, border)
}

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
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        offset = offset,
        shape = shape,
        containerColor = containerColor,
        border = chromeEdge(),
        content = content,
    )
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
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = confirmButton,
        modifier = modifier,
        dismissButton = dismissButton,
        icon = icon,
        title = title,
        text = text,
        properties = properties,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GlassModalBottomSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        content = content,
    )
}

/** The blur source the drawer chrome samples: none here (no blur package), so the drawer draws its plain sheet. */
@Composable
fun rememberGlassState(): Any? = null

/** Marks the content behind the drawer as the blur source; with no blur source it leaves the modifier as it is. */
fun Modifier.glassBackdrop(@Suppress("UNUSED_PARAMETER") state: Any?): Modifier = this

/** The navigation drawer's sheet, at most 80% of the window wide, in the modal drawer colours. */
@Composable
fun GlassDrawerChrome(
    @Suppress("UNUSED_PARAMETER") state: Any?,
    drawerState: DrawerState,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val windowWidth = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() }
    ModalDrawerSheet(
        drawerState = drawerState,
        modifier = modifier.widthIn(max = windowWidth * 0.8f),
        drawerShape = DrawerDefaults.shape,
        drawerContainerColor = DrawerDefaults.modalContainerColor,
        drawerTonalElevation = DrawerDefaults.ModalDrawerElevation,
        content = content,
    )
}
