package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Dimens
import com.bravitro.engine.client.theme.Dimens2
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource

private const val DEFAULT_COUNT = 4

/**
 * Single-line file name label. The base name is ellipsized; an extension of
 * one to five characters is shown as its own text after it, so it stays visible.
 */
@Composable
fun FileNameLabel(
    name: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
) {
    val rawExt = name.substringAfterLast('.', missingDelimiterValue = "")
    // An extension counts only if it has 1 to 5 characters and something comes before its dot.
    // "report.pdf" gives "pdf", while ".env", "notes" and "a.config" give none and are shown
    // whole.
    val extension = rawExt.takeIf { it.length in 1..5 && name.length > rawExt.length + 1 }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Dropping the extension length plus one also removes the dot, which the second Text adds
        // back.
        val baseName = if (extension == null) name else name.dropLast(extension.length + 1)
        // A weight without fill lets the base name shrink and ellipsize while the extension keeps
        // its full width.
        Text(
            text = baseName,
            modifier = Modifier.weight(1f, fill = false),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = style,
        )
        if (extension != null) {
            // softWrap is off so the extension stays on one line even when the row is tight.
            Text(
                text = ".$extension",
                softWrap = false,
                maxLines = 1,
                style = style,
            )
        }
    }
}

/**
 * Taps within this time of the last recorded mark are ignored by toggleUnlessRecent.
 */
private val RECENT_TAP_WINDOW: Duration = 600.milliseconds

private fun isOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setOpen(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun getTapTime(state: MutableState<TimeSource.Monotonic.ValueTimeMark?>) = state.value

private fun setTapTime(
    state: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    value: TimeSource.Monotonic.ValueTimeMark?,
) {
    state.value = value
}

private fun getSelectedFile(state: MutableState<AttachedFile?>) = state.value

private fun setSelectedFile(
    state: MutableState<AttachedFile?>,
    value: AttachedFile?,
) {
    state.value = value
}

private fun getImageBytes(state: State<ByteArray?>) = state.value

private fun isExpanded(state: MutableState<Boolean>) = state.value

private fun setExpanded(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun confirmSelection(
    submitter: CommandSubmitter,
    file: AttachedFile,
    selected: MutableState<AttachedFile?>,
    flag: Boolean,
) {
    // The file is passed in, so clearing the selected state afterwards doesn't change what was
    // submitted.
    submitter.submit(file.payload(), flag)
    setSelectedFile(selected, null)
}

private fun clearSelection(state: MutableState<AttachedFile?>) = setSelectedFile(state, null)

private fun toggleUnlessRecent(
    tapTime: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    open: MutableState<Boolean>,
) {
    // A tap that comes right after the popover was dismissed must not reopen it.
    val last = getTapTime(tapTime)
    // A missing mark means no recent dismissal, so the tap toggles. With a mark set 400 ms ago the
    // tap is ignored; at 700 ms it toggles.
    val isRecentTap = last != null && last.elapsedNow() < RECENT_TAP_WINDOW
    if (!isRecentTap) {
        setOpen(open, !isOpen(open))
    }
}

private fun openAndMarkTime(
    open: MutableState<Boolean>,
    tapTime: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) {
    setOpen(open, false)
    // This mark is what toggleUnlessRecent compares against the window.
    setTapTime(tapTime, TimeSource.Monotonic.markNow())
}

@Composable
private fun AttachIcon(strings: StringResolver) {
    Icon(
        Icons.Filled.Add,
        contentDescription =
            strings.resolve(UiString.ATTACH),
    )
}

private fun closeAndRun(
    function: () -> Unit,
    open: MutableState<Boolean>,
) {
    setOpen(open, false)
    function()
}

private fun dismissAndInvoke(
    function: () -> Unit,
    open: MutableState<Boolean>,
) {
    setOpen(open, false)
    function()
}

private fun collapse(state: MutableState<Boolean>) = setOpen(state, false)

private fun selectAndClose(
    open: MutableState<Boolean>,
    selected: MutableState<AttachedFile?>,
    file: AttachedFile,
) {
    setOpen(open, false)
    setSelectedFile(selected, file)
}

@Composable
private fun AttachMenuContent(
    submitter: CommandSubmitter,
    session: SessionDetails,
    onDismiss: (() -> Unit)?,
    onClose: (() -> Unit)?,
    width: Dp,
    dimens: Dimens,
    open: MutableState<Boolean>,
    selected: MutableState<AttachedFile?>,
    scope: ColumnScope,
) {
    // Every callback also closes the popover; they are remembered so the lambdas stay stable.
    val handleDismiss =
        if (onDismiss == null) null else
            remember(onDismiss) { { dismissAndInvoke(onDismiss, open) } }
    val handleClose =
        if (onClose == null) null else
            remember(onClose) { { closeAndRun(onClose, open) } }
    // Unkeyed remember keeps the first open and selected state objects for as long as this content
    // stays composed.
    val handleExpand = remember { { collapse(open) } }
    val handleSelect =
        remember {
            { file: AttachedFile ->
                selectAndClose(open, selected, file)
            }
        }
    // The width is raised to at least the minimum popover width, so a narrow width never squeezes
    // the content.
    attachPopoverContent(
        submitter,
        session,
        handleDismiss,
        handleClose,
        handleExpand,
        handleSelect,
        Modifier
            .width(
                width.coerceAtLeast(Dimens2.minPopoverWidth()),
            ).padding(horizontal = dimens.horizontalPadding(), vertical = dimens.verticalPadding()),
    )
}
