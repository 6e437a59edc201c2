package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.theme.AppIcons
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

private fun limitOf(submitter: CommandSubmitter): FileLimitBand =
    submitter.fileLimit()

/** The outlined refresh icon, described as "retry". */
@Composable
private fun retryIcon(resolver: StringResolver) {
    Icon(Icons.Outlined.Refresh, contentDescription = resolver.resolve(UiString.RETRY))
}

/** Detaches the file, then runs the callback. */
private fun detachThenRun(submitter: CommandSubmitter, file: AttachedFile, onDone: () -> Unit) {
    // onDone runs only after detach returns; if detach throws, the callback is skipped.
    submitter.detach(file.id())
    onDone()
}

private fun invokeWithFile(function: (AttachedFile) -> Unit, file: AttachedFile) =
    function(file)

/** The "Delete" label, drawn in the error colour. */
@Composable
private fun deleteLabel(resolver: StringResolver, scope: RowScope) {
    Text(text = resolver.resolve(UiString.DELETE), color = MaterialTheme.colorScheme.error)
}

private fun invokeWithText(function: (String) -> Unit, text: String) {
    function(text)
}

private fun changeRole(actions: AttachedPictureActions, name: String, role: PictureRole?) {
    actions.onRoleChange(name, role)
}

private fun setDetachFileDescription(resolver: StringResolver, name: String, receiver: SemanticsPropertyReceiver) {
    // The file name goes into the description so screen readers can tell apart the detach controls
    // of several files.
    receiver.contentDescription = resolver.resolve(UiString.DETACH_FILE, name)
}

private fun invokeWithName(function: (String) -> Unit, name: String) {
    function(name)
}

@Composable
private fun nextMessageText(text: String) {
    FileNameLabel(text = text, style = LocalTextStyle.current)
}

@Composable
private fun nextMessageIcon(isNext: Boolean) {
        Icon(
            imageVector = if (isNext) AppIcons.outlinedIcon(Icons.Outlined)
            else AppIcons.mirroredOutlinedIcon(Icons.AutoMirrored.Outlined),
            contentDescription = null,
            modifier = Modifier.size(InputChipDefaults.IconSize),
        )
}

private fun setDescription(text: String, receiver: SemanticsPropertyReceiver) {
    receiver.contentDescription = text
}

private fun setDetachDescription(resolver: StringResolver, name: String, receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = resolver.resolve(UiString.DETACH_FILE, name)
}
private const val DEFAULT_COUNT: Int = 4

private fun open(state: MutableState<Boolean>) = state.setExpanded(true)

private fun setPictureRoleDescription(resolver: StringResolver, name: String, name2: String, receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = resolver.resolve(UiString.PICTURE_ROLE_FOR, name, name2)
}
private fun close(state: MutableState<Boolean>) = state.setExpanded(false)

@Composable
private fun pictureRoleLabel(resolver: StringResolver, role: PictureRole?, name: String) {
        // Called on a nullable role, so the null entry resolves to its own label too.
        Text(resolver.resolve(role.toPictureRoleType(), name))
}

private fun selectRole(onSelect: (PictureRole?) -> Unit, role: PictureRole?, state: MutableState<Boolean>) {
    // The menu collapses before the callback runs, so it stays closed even if onSelect throws.
    state.setExpanded(false)
    onSelect(role)
}

@Composable
private fun rolesMenu(role: PictureRole?, state: MutableState<Boolean>, onSelect: (PictureRole?) -> Unit, resolver: StringResolver, name: String, scope: ColumnScope) {
        // Order fixes the menu order; the trailing null entry lets the user clear the role rather
        // than pick one.
        for (option in listOf<PictureRole?>(PictureRole.EDIT_TARGET, PictureRole.STYLE, PictureRole.SUBJECT_OBJECT, null)) {
            // Plain equality, so when the file has no role the null entry is the one marked
            // selected.
            val roleSelected: Boolean = option == role
            DropdownMenuItem(
                text = { pictureRoleLabel(resolver, option, name) },
                onClick = remember(state, onSelect, option) { { selectRole(onSelect, option, state) } },
                trailingIcon = if (roleSelected) SelectionIndicators.selectedIcon else null,
                modifier = Modifier.testTag(UiKeys.roleOptionTag(roleToKey(option))),
            )
        }
}
