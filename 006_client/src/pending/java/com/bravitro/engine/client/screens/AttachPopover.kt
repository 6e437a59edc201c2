package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.glassDropdownMenu
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration

private const val GRID_COLUMNS = 4

val debounceDuration: Duration = 300.toDuration(DurationUnit.MILLISECONDS)

private const val RECENT_FILE_LIMIT = 5

/**
 * Attach button: an [IconButton] that toggles a popover with the attach options.
 * While a file is selected, a dialog for it is shown.
 */
@Composable
fun AttachButton(
    component: CommandSubmitter,
    state: SessionDetails,
    onOpenAllFiles: (() -> Unit)?,
    modifier: Modifier = Modifier,
    onDrawImage: (() -> Unit)? = null,
    popoverWidth: Dp = Dimens2.defaultPopoverWidth(),
    popoverOffset: DpOffset = DpOffset.Zero,
) {
    val localizer = LocalStringResolver.current
    val dimens = LocalSpacing.current
    // These states survive recomposition but reset to closed and unselected once the button leaves
    // composition.
    val open = remember { mutableStateOf(false) }
    // A monotonic mark is unaffected by wall-clock changes; null means no tap time has been
    // recorded yet.
    val tapTime = remember { mutableStateOf<TimeSource.Monotonic.ValueTimeMark?>(null) }
    val selectedFileState = remember { mutableStateOf<AttachedFile?>(null) }
    val selectedFile = getSelectedFile(selectedFileState)
    if (selectedFile != null) {
        // busy is collected only while a file is selected, so the flow is not observed when no
        // dialog is shown.
        val busy = component.busy.collectAsState().value
        // The dialog is composed outside the Box, so whether it shows does not depend on the
        // popover being open.
        deleteFileDialog(
            file = selectedFile,
            busy = busy,
            onConfirm = { confirmSelection( component, selectedFile, selectedFileState, it) },
            onDismiss = { clearSelection(selectedFileState) }
        )
    }

    val opened = isOpen(open)

    // Reads the current open state when the effect runs.
    LaunchedEffect(opened) {
        // The effect relaunches on every change of opened, closing included; this check limits
        // clearPending to runs that find the popover open.
        if (isOpen(open)) {
            component.clearPending()
        }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        IconButton(
            onClick = { toggleUnlessRecent(tapTime, open) },
            modifier =
                Modifier.size(Dimens2.iconButtonSize()).testTag("engine.session.attach"),
        ) { AttachIcon(localizer) }
        glassDropdownMenu(
            expanded = opened,
            onDismiss = { openAndMarkTime(open, tapTime) },
            modifier =
                Modifier.withDefaults().testTag(
                    "engine.session.attach.popover"
                ),
            shape = MaterialTheme.shapes.extraLarge,
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            offset = popoverOffset,
        ) {
            AttachMenuContent(
                submitter = component,
                details = state,
                onOpenAllFiles = onOpenAllFiles,
                onDrawImage = onDrawImage,
                popoverWidth = popoverWidth,
                dimens = dimens,
                open = open,
                selectedFileState = selectedFileState,
                scope = this)
        }
    }
}
