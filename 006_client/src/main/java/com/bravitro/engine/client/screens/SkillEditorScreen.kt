/*
 * Renders an editor for one skill, with name, description and body held as local Compose state
 * that is seeded from the incoming skill and reseeded when its skillId changes. Edits stay local
 * until Save, which trims the name, trims the description and turns a blank one into null, and
 * passes the body untouched to onSave. The caller-owned saving flag disables Save and swaps its
 * label until the caller clears it. Deleting goes through a confirmation dialog driven by its own
 * boolean state, and only that dialog's confirm button calls onDelete.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.skill.MySkillDto
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.codeFontFamily
import com.bravitro.engine.client.theme.GlassAlertDialog
import com.bravitro.engine.client.screens.EngineTopBar as ScreenTopBar

/**
 * Edit surface for a single skill: name, description and body.
 *
 * The body is edited as plain text, with a markdown highlighting
 * [VisualTransformation] applied in place.
 *
 * Save is enabled only while not saving and when name and body are non-blank;
 * a blank description is passed to [onSave] as null. Delete confirms via a
 * dialog before calling [onDelete].
 */
@Composable
fun SkillEditorScreen(
    skill: MySkillDto,
    saving: Boolean,
    onSave: (name: String, description: String?, body: String) -> Unit,
    onDelete: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val localizer = LocalStringResolver.current
    // Keyed on skillId, so recompositions with the same id keep the user's edits even if a new
    // skill object arrives; a different id resets all three fields from it.
    val name = remember(skill.skillId) { mutableStateOf(skill.name) }
    // Null description and body become empty strings so the text fields always have a value; on
    // save a blank description goes back out as null.
    val description = remember(skill.skillId) { mutableStateOf(skill.description.orEmpty()) }
    val body = remember(skill.skillId) { mutableStateOf(skill.body.orEmpty()) }
    // Only controls whether the confirmation dialog below is shown; the delete icon sets it and
    // every dialog exit clears it.
    val confirmDelete = remember { mutableStateOf(false) }
    // Returns the same transformation instance across recompositions while the color scheme is
    // unchanged.
    val highlight = rememberMarkdownHighlight()
    Scaffold(
        modifier = modifier.fillMaxSize().testTag("engine.skills.editor.screen"),
        topBar = {
            ScreenTopBar(
                title = { Text(skill.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    BackButton(onClick = onBack, testTag = "engine.skills.editor.back")
                },
                actions = {
                    val canSave = !saving &&
                        name.value.isNotBlank() &&
                        body.value.isNotBlank()
                    TextButton(
                        onClick = {
                            onSave(name.value.trim(), description.value.trim().ifBlank { null }, body.value)
                        },
                        enabled = canSave,
                        modifier = Modifier.testTag("engine.skills.editor.save"),
                    ) {
                        // Shows LOADING while saving and SAVE otherwise; since canSave is false
                        // while saving, a second save cannot start until the caller sets saving
                        // back to false.
                        Text(text = localizer.resolve(if (saving) UiString.LOADING else UiString.SAVE))
                    }
                    IconButton(
                        onClick = { confirmDelete.value = true },
                        modifier = Modifier.testTag("engine.skills.editor.delete"),
                    ) {
                        // Tapping only raises the confirmation flag; the content description gives
                        // the icon its accessibility label.
                        Icon(
                            imageVector = Icons.Filled.Delete,
                            contentDescription = localizer.resolve(UiString.DELETE),
                        )
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .consumeWindowInsets(padding)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The name is trimmed only at save time, so a whitespace-only name keeps Save disabled
            // through the isNotBlank check.
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it },
                label = { Text(localizer.resolve(UiString.SKILL_NAME)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Multi-line and optional; leaving it blank or all spaces sends null to onSave.
            OutlinedTextField(
                value = description.value,
                onValueChange = { description.value = it },
                label = { Text(localizer.resolve(UiString.SKILL_DESCRIPTION)) },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            )
            // Uses the code font at the theme's bodyMedium size, and the highlighter only styles
            // what is shown, so body.value keeps the plain text exactly as typed.
            OutlinedTextField(
                value = body.value,
                onValueChange = { body.value = it },
                label = { Text(localizer.resolve(UiString.SKILL_BODY)) },
                textStyle = TextStyle(
                    fontFamily = codeFontFamily(),
                    fontSize = MaterialTheme.typography.bodyMedium.fontSize,
                ),
                visualTransformation = highlight,
                minLines = 8,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .testTag("engine.skills.editor"),
            )
        }
    }
    // Placed outside the Scaffold so it draws over the whole screen whenever the flag is true.
    if (confirmDelete.value) {
        // Outside taps, Back and Cancel clear the flag without deleting; confirm clears it first
        // and then calls onDelete, so the dialog is already closed when the caller reacts.
        GlassAlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            title = { Text(localizer.resolve(UiString.SKILL_DELETE_CONFIRM_TITLE)) },
            text = { Text(localizer.resolve(UiString.SKILL_DELETE_CONFIRM_BODY)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDelete.value = false
                        onDelete()
                    },
                    modifier = Modifier.testTag("engine.skills.editor.delete.confirm"),
                ) {
                    // The error color marks the confirm button as the destructive choice.
                    Text(
                        text = localizer.resolve(UiString.DELETE),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete.value = false }) {
                    // Cancel behaves the same as dismissing the dialog.
                    Text(localizer.resolve(UiString.CANCEL))
                }
            },
        )
    }
}

/**
 * Builds the markdown highlighter, keyed on the current color scheme so the
 * span colors follow it.
 */
@Composable
private fun rememberMarkdownHighlight(): VisualTransformation {
    // Reading the scheme here lets it serve as the remember key below.
    val scheme = MaterialTheme.colorScheme
    // A new transformation is built only when the scheme changes, for example on a light or dark
    // theme switch, so the span colors follow the active theme.
    return remember(scheme) {
        // Maps each markdown element to a color role of the current scheme.
        MarkdownVisualTransformation(
            headingColor = scheme.primary,
            frontmatterColor = scheme.tertiary,
            codeColor = scheme.onSurfaceVariant,
            codeBackground = scheme.surfaceContainerHighest,
            linkColor = scheme.secondary,
            markerColor = scheme.outline,
        )
    }
}
