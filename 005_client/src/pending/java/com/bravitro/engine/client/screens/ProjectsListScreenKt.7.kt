package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.platform.LocalTimeFormatter
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AccentControls

/** Matches forward and backward slashes (path separators). */
private val PathSeparatorRegex = Regex("""[/\\]""")

@Composable
private fun NewProjectSheetContent(
    showFolderField: Boolean,
    controller: SoftwareKeyboardController?,
    dialogActionsEnabled: Boolean,
    onConfirm: (String, String) -> Unit,
    formatDefaultName: (String) -> String,
    newProjectNameState: MutableState<String>,
    newProjectFolderState: MutableState<String>,
    isLeftHanded: Boolean,
    folderPickerFailedState: MutableState<Boolean>
) {
    // The strings are read once here for most texts, but the label and icon lambdas read
    // LocalStringResolver again inside their own composable scopes.
    val strings = LocalStringResolver.current
    Text(
        strings.resolve(UiText.NEW_PROJECT),
        style = MaterialTheme.typography.titleMedium,
    )
    Spacer(Modifier.height(16.dp))
    // Enter on the name field moves on to the folder text field when one is shown;
    // otherwise the name field is the last input and Enter commits the dialog.
    EditableTextField(
        value = newProjectNameState.value,
        onValueChange = remember { { raw: String -> updateNameState(newProjectNameState, raw) } },
        modifier = Modifier
            .fillMaxWidth()
            .testTag("engine.projects_list.new_project.name"),
        label = projectNameLabel,
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            imeAction = if (showFolderField && LocalTimeFormatter.isEnabled()) ImeAction.Next else ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(
            onDone = remember<KeyboardActionScope.() -> Unit>(controller, dialogActionsEnabled, onConfirm) {
                {
                    // Enter on the name field goes through the same submit helper as the folder
                    // field's Done action. Both Enter paths and the button therefore receive the
                    // same name and folder states and the same enabled flag.
                    submitOnDoneAction(
                        controller, dialogActionsEnabled, onConfirm,
                        newProjectNameState, newProjectFolderState, this,
                    )
                }
            },
        ),
    )
    // Save location controls.
    if (showFolderField) {
        Spacer(Modifier.height(16.dp))
        // The folder text field and the Next action on the name field both depend on this same
        // check. If they disagree, Enter on the name field would either skip a shown folder field
        // or try to move to one that is not there.
        if (LocalTimeFormatter.isEnabled()) {
            EditableTextField(
                value = newProjectFolderState.value,
                onValueChange = remember { { raw: String -> newProjectFolderState.value = raw } },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("engine.projects_list.new_project.folder_path"),
                label = {
                    Text(
                        LocalStringResolver.current.resolve(
                            if (isLeftHanded) UiText.PROJECT_LOCATION_LABEL_LEFT
                            else UiText.PROJECT_LOCATION_LABEL,
                        ),
                    )
                },
                placeholder = {
                    val fallbackName = newProjectNameState.value.trim().ifBlank { "my-project" }
                    Text(formatDefaultName(fallbackName))
                },
                singleLine = true,
                trailingIcon = {
                    NewProjectSheetActions(
                        newProjectFolderState = newProjectFolderState,
                        newProjectFolderPathFailedState = folderPickerFailedState,
                    )
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(
                    onDone = remember<KeyboardActionScope.() -> Unit>(controller, dialogActionsEnabled, onConfirm) {
                        {
                            submitOnDoneAction(
                                controller, dialogActionsEnabled, onConfirm,
                                newProjectNameState, newProjectFolderState, this,
                            )
                        }
                    },
                ),
            )
        } else {
            // Otherwise the folder is chosen with a picker button.
            if (newProjectFolderState.value.isBlank()) {
                // The preview falls back to "my-project" when the name is blank or only
                // whitespace, so the notice always shows a concrete path. For example, a name of "
                // " still previews formatDefaultName("my-project").
                val previewName = newProjectNameState.value.trim().ifBlank { "my-project" }
                val previewPath = formatDefaultName(previewName)
                Text(
                    strings.resolve(UiText.PROJECT_LOCATION_NOTICE, previewPath),
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("engine.projects_list.new_project.default_location"),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // These callbacks are remembered without keys, so they capture the state holders
                // from the first composition. Passing new MutableState instances later would leave
                // these callbacks writing to the old ones.
                FolderPickerTextButton(
                    label = strings.resolve(UiText.USE_EXISTING_FOLDER),
                    onFolderPicked = remember {
                        { absolute: String ->
                            onNewProjectFolderPathChosen(
                                newProjectFolderState = newProjectFolderState,
                                newProjectFolderPathFailedState = folderPickerFailedState,
                                absolute = absolute,
                            )
                        }
                    },
                    onPickFailed = remember { { folderPickerFailedState.value = true } },
                    testTag = "engine.projects_list.new_project.pick_folder",
                )
            } else {
                // Once a folder is set, the picker is replaced by the chosen path and a clear
                // button. Clearing makes the value blank again, which brings back the
                // default-location notice and the picker.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        newProjectFolderState.value,
                        modifier = Modifier
                            .weight(1f)
                            .testTag("engine.projects_list.new_project.folder_path"),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    IconButton(
                        onClick = remember {
                            {
                                resetNewProjectForm(
                                    newProjectFolderState = newProjectFolderState,
                                    newProjectFolderPathFailedState = folderPickerFailedState,
                                )
                            }
                        },
                        modifier = Modifier.testTag("engine.projects_list.new_project.clear_folder"),
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Close,
                            contentDescription = LocalStringResolver.current.resolve(UiText.USE_DEFAULT_LOCATION),
                        )
                    }
                }
            }
        }
        // The failure message sits outside both folder branches, so it appears under either the
        // text field or the picker. The clear action receives the same state holder as the picker
        // callbacks.
        if (folderPickerFailedState.value) {
            Text(
                strings.resolve(UiText.PROJECT_FOLDER_BIND_FAILED),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    // The larger gap above the button separates the action from the inputs. The gaps between
    // fields are 16dp.
    Spacer(Modifier.height(24.dp))
    Button(
        onClick = remember(dialogActionsEnabled, controller, onConfirm) {
            {
                // The button is also disabled by the same flag, but this check keeps the lambda
                // inert if it runs while the flag is false, matching the Enter-key path.
                if (dialogActionsEnabled) {
                    // The keyboard is hidden before confirming, so it does not stay up over
                    // whatever the confirm callback shows next. A null controller just skips this.
                    controller?.hide()
                    // The name is trimmed here but the folder is passed exactly as typed or
                    // picked; an empty folder string is passed through unchanged rather than
                    // replaced with the default path.
                    onConfirm(
                        newProjectNameState.value.trim(),
                        newProjectFolderState.value,
                    )
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .testTag("engine.projects_list.new_project.create"),
        enabled = dialogActionsEnabled,
        colors = AccentControls.buttonColors(),
    ) { Text(createTextLabel) }
}
