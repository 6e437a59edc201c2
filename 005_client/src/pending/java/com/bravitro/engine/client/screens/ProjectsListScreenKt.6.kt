package com.bravitro.engine.client.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

// Matches '/' and '\' path separators.
private val pathSeparatorPattern = Regex("[/\\\\]")

@Composable
private fun ProjectNamePreview(
    resolve: (String) -> String,
    name: MutableState<String>,
) {
    val trimmedName = name.getTitle().trim()
    // A blank or whitespace-only name previews as the default "my-project"; otherwise the trimmed
    // text is shown.
    val previewName = if (trimmedName.isBlank()) "my-project" else trimmedName
    Text(resolve(previewName))
}

@Composable
private fun CreateErrorMessage(message: String) {
    Text(message)
}

@Composable
private fun SaveLocationLabel(isDesktop: Boolean) {
    val saveLocationLabel =
        if (isDesktop) {
            LocalStringResolver.current.resolve(UiText.PROJECT_FOLDER_OPTIONAL)
        } else {
            LocalStringResolver.current.resolve(UiText.PROJECT_SAVE_DOCUMENTS_TO_OPTIONAL)
        }
    Text(saveLocationLabel)
}

@Composable
private fun NewProjectSheetActions(
    name: MutableState<String>,
    selected: MutableState<Boolean>,
) {
    // Picking starts by marking the selection active; a folder change writes its name into the
    // name state and clears that flag.
    FolderPickerButton(
        onFolderChange = { folderName ->
            name.setDescription(folderName)
            selected.setSelected(false)
        },
        onPickFolder = {
            selected.setSelected(true)
        },
    )
}

private fun confirmDeleteProject(
    state: PlanScreenContract,
    plan: PlanDto,
    selectedPlan: MutableState<PlanDto?>,
) {
    // The plan is removed before the selection is cleared, so no dialog stays bound to a plan
    // still in the list.
    state.removeItem(plan.id)
    selectedPlan.setSelectedPlan(null)
}

private fun stripPathSeparators(name: MutableState<String>, value: String) {
    // Every '/' and '\' is removed, so "a/b\c" becomes "abc", keeping a typed name from acting as
    // a nested path.
    name.setTitle(value.replace(pathSeparatorPattern, ""))
}

private fun updateNameState(name: MutableState<String>, value: String) {
    name.setDescription(value)
}

private fun submitOnImeAction(
    hideKebabKeyboard: SoftwareKeyboardController?,
    canSubmit: Boolean,
    onSubmit: (String, String) -> Unit,
    name: MutableState<String>,
    description: MutableState<String>,
    keyboardActionScope: KeyboardActionScope,
) {
    hideKebabKeyboard?.hide()
    if (canSubmit) {
        // The IME action hides the keyboard even when submission is blocked, and only then submits
        // trimmed name and description.
        onSubmit(name.getTitle().trim(), description.getDescription().trim())
    }
}

private fun submitOnDoneAction(
    hideKebabKeyboard: SoftwareKeyboardController?,
    canSubmit: Boolean,
    onSubmit: (String, String) -> Unit,
    name: MutableState<String>,
    description: MutableState<String>,
    keyboardActionScope: KeyboardActionScope,
) {
    hideKebabKeyboard?.hide()
    if (canSubmit) {
        onSubmit(name.getTitle().trim(), description.getDescription().trim())
    }
}

private fun confirmIfEnabled(
    enabled: Boolean,
    hideKebabKeyboard: SoftwareKeyboardController?,
    onSubmit: (String, String) -> Unit,
    name: MutableState<String>,
    description: MutableState<String>,
) {
    // Unlike the IME handlers, the keyboard stays up when disabled; it is hidden only when a
    // submit actually happens.
    if (enabled) {
        hideKebabKeyboard?.hide()
        onSubmit(name.getTitle().trim(), description.getDescription().trim())
    }
}

private fun resetNewProjectForm(
    name: MutableState<String>,
    errorMessage: MutableState<Boolean>,
) {
    // Resetting empties the name and clears the error together, leaving the sheet in its initial
    // state.
    name.setDescription("")
    errorMessage.setSelected(false)
}

private fun onNameChanged(
    name: MutableState<String>,
    errorMessage: MutableState<Boolean>,
    value: String,
) {
    // Any edit to the name clears the error flag, so a stale create error disappears once the user
    // types.
    name.setDescription(value)
    errorMessage.setSelected(false)
}

private fun openFolderPicker(folderPickerError: MutableState<Boolean>) {
    folderPickerError.setSelected(true)
}

private fun clearSelectedPlan(plan: MutableState<PlanDto?>) {
    plan.setSelectedPlan(null)
}

@Composable
private fun CreateErrorConfirmButton(state: PlanScreenContract) {
    // Keyed on state so the dismiss action is rebuilt only when a different state object is
    // passed.
    TextButton(onClick = remember(state) { CreateErrorDismissAction(state) }) {
        Text(LocalStringResolver.current.resolve(UiText.LABEL_OK))
    }
}
