/*
 * Renders a skills screen from five state flows collected from a SkillScreenModel, recomposing as
 * any of them changes. While the skill flow holds a value, control passes entirely to
 * SkillEditorScreen, whose submit, delete and close actions call back into the model. Otherwise a
 * scaffold shows a title, a hint and, while isLoading is true, the MySkills list. The title and
 * hint depend on whether the model has a projectName, and the list is rebuilt whenever retryCount
 * changes.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.bravitro.engine.client.LocalEngineStringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Standalone skills screen: the user's skills, and the skill editor once one is picked.
 */
@Composable
fun SkillsScreen(component: SkillScreenModel) {
    val resolver = LocalEngineStringResolver.current
    // Each collectAsState subscribes only while this composable is in composition, and a new value
    // from any of these flows recomposes the whole screen.
    val selection by component.errorMessage.collectAsState()
    val showList by component.isLoading.collectAsState()
    val selectedSkill by component.skill.collectAsState()
    val editorOpen by component.isSaving.collectAsState()
    val revision by component.retryCount.collectAsState()

    // With a skill open, the editor takes the whole screen.
    selectedSkill?.let { skill ->
        SkillEditorScreen(
            skill = skill,
            editorOpen = editorOpen,
            onSubmit = component::save,
            onDelete = component::delete,
            onClose = component::closeEditor,
        )
        // Returning here leaves the Scaffold out of composition, so any remembered state inside
        // MySkills is dropped while the editor is shown and starts fresh when it closes.
        return
    }

    // If format yields null for the project title, the elvis falls back to the plain skills title,
    // so the bar always has text.
    Scaffold(
        modifier = Modifier.fillMaxSize().testTag("engine.skills.root"),
        topBar = {
            val projectName = component.projectName
            val title =
                if (projectName != null)
                    resolver.format(UiText.PROJECT_SKILLS_TITLE, projectName)
                        ?: resolver.resolve(UiText.SKILLS)
                else resolver.resolve(UiText.SKILLS)
            EngineTopBar(title = title, navigationIcon = { BackButton(component::back, "engine.skills.back") })
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize()
                .paddingAboveFoot(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
                .padding(bottom = padding.calculateBottomPadding()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The hint follows the same projectName check as the title, so both switch together.
            val hint =
                if (component.projectName != null) UiText.PROJECT_SKILLS_HINT
                else UiText.SKILLS_GLOBAL_HINT
            Text(
                text = resolver.resolve(hint),
                modifier = Modifier.padding(bottom = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // When isLoading is false, only the hint is shown under the bar.
            if (showList) {
                // Keyed by revision so the list restarts its state when the revision changes.
                key(revision) {
                    MySkills(
                        skills = component.skillList,
                        selection = selection,
                        onSelect = remember(component) { component::openSkill },
                    )
                }
            }
        }
    }
}
