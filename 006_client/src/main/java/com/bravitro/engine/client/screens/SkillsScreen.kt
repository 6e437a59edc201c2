/*
 * Renders the skills screen from a SkillScreenModel. It collects the model's flows as Compose
 * state, then shows either the editor for the open skill or a scaffold with a title bar and a
 * scrolling body. The model's token chooses project-specific or global title and hint text. The
 * list comes from the model's controller, and save, delete, close, open and back all route to the
 * model's own methods.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.skill.MySkillDto
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.screens.BackButton as BackIconButton
import com.bravitro.engine.client.screens.EngineTopBar as ScreenTopBar

@Composable
public fun SkillsScreen(component: SkillScreenModel) {
    val resolver = LocalStringResolver.current
    val errorMessage: State<String?> = component.errorMessage.collectAsState()
    val isLoading: State<Boolean> = component.isLoading.collectAsState()
    val editorSkill: State<MySkillDto?> = component.skill.collectAsState()
    val isSavingEditor: State<Boolean> = component.isSaving.collectAsState()
    val retryCount: State<Int> = component.retryCount.collectAsState()
    
    // While a skill is open, the editor takes the place of the list.
    skillValue(skill = editorSkill)?.let { skill ->
        SkillEditorScreen(skill = skill, saving = isSaving(isSaving = isSavingEditor), onSave = component::submit, onDelete = component::delete, onBack = component::dismiss)
        // Because let is inline, this return exits SkillsScreen itself, so the Scaffold is not
        // composed at all while a skill is being edited.
        return
    }

    Scaffold(
        modifier = Modifier.fillMaxSize().testTag("engine.skills.root"),
        topBar = { titleBar(component = component, resolver = resolver) },
        content = { bodyContent(resolver = resolver, component = component, isLoading = isLoading, retryCount = retryCount, errorMessage = errorMessage, values = it) }
    )
}

@Composable
private fun titleBar(component: SkillScreenModel, resolver: StringResolver) {
    // With a token, the project title is resolved with the token as its argument. A null token
    // falls back to the plain skills title.
    val title = component.token?.let { resolver.resolve(UiString.PROJECT_SKILLS_TITLE, it) } ?: resolver.resolve(UiString.SKILLS)
    ScreenTopBar(title = title, actions = { backButton(component = component) })
}

@Composable
private fun backButton(component: SkillScreenModel) {
    BackIconButton(component::onBack, "engine.skills.back")
}

@Composable
private fun bodyContent(resolver: StringResolver, component: SkillScreenModel, isLoading: State<Boolean>, retryCount: State<Int>, errorMessage: State<String?>, values: PaddingValues) {
    // The scaffold's bottom padding is added after the fixed 16.dp padding, inside the scrolled
    // area, so the end of the content can scroll clear of whatever the scaffold reserves at the
    // bottom.
    Column(
        modifier = Modifier.fillMaxSize().paddingAboveFoot(values = values).verticalScroll(rememberScrollState()).padding(16.dp).padding(bottom = values.calculateBottomPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = UiString.PROJECT_SKILLS_HINT.takeIf { component.token != null }?.let { resolver.resolve(it) } ?: resolver.resolve(UiString.SKILLS_GLOBAL_HINT), modifier = Modifier.padding(bottom = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // The list is composed only while isLoading holds true. Wrapping it in key with retryCount
        // means each new count, for example 0 going to 1, discards the list's remembered state and
        // builds it again from scratch.
        isLoading(isLoading = isLoading).takeIf { it }?.let { key(retryCount(retryCount = retryCount)) { component.controller.showMySkills(error = errorMessage(errorMessage = errorMessage), onGearClick = component::updateSkill, projectId = component.projectId) } }
    }
}

/**
 * These helpers read State.value during composition, so a new value from any collected flow
 * recomposes the code that read it.
 */
private fun retryCount(retryCount: State<Int>) = retryCount.value

private fun errorMessage(errorMessage: State<String?>) = errorMessage.value

private fun isLoading(isLoading: State<Boolean>) = isLoading.value

private fun skillValue(skill: State<MySkillDto?>) = skill.value

private fun isSaving(isSaving: State<Boolean>) = isSaving.value
