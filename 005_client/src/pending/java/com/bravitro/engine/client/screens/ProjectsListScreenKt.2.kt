package com.bravitro.engine.client.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.screens.chat.SessionState
import com.bravitro.engine.client.screens.state.LoadState
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap

@Composable
private fun renderNewProjectSheetContent(
    showFolderField: Boolean,
    folderIsBuildWorkspace: Boolean,
    defaultLocationLabel: (String) -> String,
    onCreate: (String, String) -> Unit,
) {
    // Title and folder text live in remember, so typed input survives recomposition but starts
    // empty each time the sheet content enters composition.
    val titleState = remember { mutableStateOf("") }
    val folderState = remember { mutableStateOf("") }
    val expandedState = remember { mutableStateOf(false) }

    val title = getTitle(titleState)
    // Create stays disabled for an empty or whitespace-only title; the folder field is not checked
    // here.
    val canCreate = title.isNotBlank()
    val controller = rememberFormKeyboard()

    FormScaffold(
        modifier = Modifier
            .padding(horizontal = 24.dp)
            .padding(top = 24.dp, bottom = 36.dp),
    ) {
        newProjectSheetContent(
            showFolderField,
            controller,
            canCreate,
            onCreate,
            defaultLocationLabel,
            titleState,
            folderState,
            folderIsBuildWorkspace,
            expandedState,
            this,
        )
    }
}

@Composable
private fun renderProjectSummaryRow(
    dto: PlanDto,
    index: Int,
    liveRun: SessionState?,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    // One interaction source is shared with the card, so the press and hover states read here come
    // from the card's own clicks and pointer events.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsState()
    val isHovered = interactionSource.collectIsHoveredAsState()
    // Menu open state is keyed to this row's composition; a row that leaves composition starts
    // with its menu closed again.
    val menuOpenState = remember { mutableStateOf(false) }

    // Shrinks slightly while pressed and grows slightly while hovered.
    val scale by animateFloatAsState(
        targetValue = when {
            // Pressed is tested before hovered, so a press while the pointer hovers still shrinks
            // the row to 0.98 instead of growing it.
            isPressed.value -> 0.98f
            isHovered.value -> 1.01f
            else -> 1f
        },
        animationSpec = spring(0.5f),
        label = "row_scale"
    )
    val spacing = LocalSpacing.current

    ElevatedCard(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = spacing.rowHorizontalPadding, vertical = spacing.rowVerticalPadding)
            .scale(scale)
            .testTag(com.bravitro.engine.client.UiTestTags.projectsListRowKey(index)),
        interactionSource = interactionSource
    ) {
        projectSummaryRow(
            spacing,
            dto,
            liveRun,
            index,
            menuOpenState,
            onDelete,
            this,
        )
    }
}

/**
 * These one-line accessors read or write .value directly; a read during composition subscribes the
 * caller to that state.
 */
private fun getPlanResult(state: State<LoadState<ImmutableList<PlanDto>>>): LoadState<ImmutableList<PlanDto>> {
    return state.value
}

private fun getLiveRunMap(state: State<ImmutableMap<String, SessionState>>): ImmutableMap<String, SessionState> {
    return state.value
}

private fun getFlag(state: State<Boolean>): Boolean {
    return state.value
}

private fun getExpanded(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setExpanded(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun getText(state: MutableState<String>): String {
    return state.value
}

private fun setText(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun getSelectedPlan(state: MutableState<PlanDto?>): PlanDto? {
    return state.value
}

private fun setSelectedPlan(
    state: MutableState<PlanDto?>,
    dto: PlanDto?,
) {
    state.value = dto
}

private fun getSelection(state: State<DuplicateProjectPrompt?>): DuplicateProjectPrompt? {
    return state.value
}

private fun getSearchText(state: State<String>): String {
    return state.value
}

private fun getTitle(state: MutableState<String>): String {
    return state.value
}

private fun setTitle(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun getDescription(state: MutableState<String>): String {
    return state.value
}

private fun setDescription(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun getSelected(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSelected(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun getScale(state: State<Float>): Float {
    return state.value
}

private fun getEnabled(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setEnabled(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun isPressed(state: State<Boolean>): Boolean {
    return state.value
}

private fun isHovered(state: State<Boolean>): Boolean {
    return state.value
}

/**
 * Matches a single forward slash or backslash, so both Unix and Windows path separators are
 * treated the same; the doubled escape yields one literal backslash inside the character class.
 */
private val pathSeparatorPattern = Regex("[/\\\\]")
