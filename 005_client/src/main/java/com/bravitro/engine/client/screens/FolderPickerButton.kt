package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.storage.FolderBookmarks
import androidx.compose.material.icons.filled.Folder
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.dialogs.openDirectoryPicker
import io.github.vinceglb.filekit.path
import kotlinx.coroutines.launch

/**
 * Compose host for the shared "bind this project folder" affordance: an
 * icon-only button and a labelled text action dispatch the same click handler.
 * Click launches the system folder picker via
 * [io.github.vinceglb.filekit.dialogs.openDirectoryPicker]; on a successful
 * bind, invokes [onFolderSelected] with the platform-resolved path string.
 *
 * The binding semantics belong to [pickFolder]. Without a [launchPick], the
 * picker runs in the composition's coroutine scope. Text buttons share the same
 * handler but can pass a different [launchPick] and add test tags without
 * changing the bind path or success callback. If creating the bookmark fails,
 * [onFolderSelected] is not called and [onBindingFailed] is invoked instead.
 */
@Composable
fun FolderPickerButton(
    onFolderSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    launchPick: ((suspend () -> Unit) -> Unit)? = null,
    onBindingFailed: () -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    // A caller-supplied launcher replaces the composition scope entirely, letting tests run the
    // pick synchronously or in their own scope.
    val launch =
        launchPick ?: remember(scope) {
            { block: suspend () -> Unit -> scope.launch { block() } }
        }
    // Keyed on the launcher and both callbacks so a recomposition with new lambdas rebuilds the
    // handler instead of calling stale ones.
    val onClick =
        remember(launch, onFolderSelected, onBindingFailed) {
            {
                launch {
                    pickFolder(
                        onFolderSelected = onFolderSelected,
                        onBindingFailed = onBindingFailed,
                    )
                }
                // The launcher's return value is discarded so the handler matches the () -> Unit
                // click signature.
                Unit
            }
        }
    IconButton(
        onClick = onClick,
        modifier = modifier,
    ) {
        // The icon-only button carries its own content description, since there is no visible
        // label.
        Icon(
            imageVector = Icons.Default.Folder,
            contentDescription = "Change folder",
        )
    }
}

/**
 * Text-button host for the same folder-binding action. A [testTag] is applied
 * to the Material text button.
 */
@Composable
fun FolderPickerTextButton(
    label: String,
    onFolderSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    launchPick: ((suspend () -> Unit) -> Unit)? = null,
    onBindingFailed: () -> Unit = {},
    testTag: String = "engine.project_detail.change_folder",
) {
    val scope = rememberCoroutineScope()
    val launch =
        launchPick ?: remember(scope) {
            { block: suspend () -> Unit -> scope.launch { block() } }
        }
    // Same memoised handler as the icon button, so both hosts share one bind path and failure
    // callback.
    val onClick =
        remember(launch, onFolderSelected, onBindingFailed) {
            {
                launch {
                    pickFolder(
                        onFolderSelected = onFolderSelected,
                        onBindingFailed = onBindingFailed,
                    )
                }
                Unit
            }
        }
    TextButton(
        onClick = onClick,
        modifier = modifier.testTag(testTag),
    ) {
        // The description is null here because the adjacent label text already names the action.
        Icon(
            imageVector = Icons.Default.Folder,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(label)
    }
}

/**
 * Picks a directory and persists a platform bookmark before the binding is
 * accepted. A refused bookmark is not passed to [onFolderSelected]; the
 * [onBindingFailed] callback runs instead. A cancelled picker calls neither.
 */
suspend fun pickFolder(
    onFolderSelected: (String) -> Unit,
    onBindingFailed: () -> Unit,
) {
    // A null result means the picker was dismissed; returning here skips both callbacks, so
    // cancelling is silent.
    val dir = FileKit.openDirectoryPicker() ?: return
    // The bookmark must be stored before the path is reported, so callers never hold a folder they
    // cannot reopen later.
    if (FolderBookmarks.bindFolder(dir)) {
        onFolderSelected(dir.path)
    } else {
        onBindingFailed()
    }
}
