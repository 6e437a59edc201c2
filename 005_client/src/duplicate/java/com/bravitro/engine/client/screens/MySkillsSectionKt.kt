/*
 * Shows a card listing the user's skills, optionally scoped to a project, with paging, per-project
 * enable switches and an editor dialog for the tapped skill. MySkillsSection owns every piece of
 * Compose state and passes the MutableState holders down into SkillsContent, SkillRow and
 * SkillDialog, which keep no state of their own. User actions go through small non-composable
 * helpers that launch coroutines on the one remembered scope and write results back into those
 * same holders, and the UI recomposes from them. The first page loads in a LaunchedEffect keyed on
 * projectId; later pages, toggles, opens, saves and deletions are launched from click handlers.
 * Failures from any of these land in one shared error state.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.RichTooltip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.TooltipScope
import androidx.compose.material3.TooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.bravitro.engine.api.skill.MySkillDto
import com.bravitro.engine.client.PluralResolver
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.ui.SearchOff
import com.russhwolf.settings.Settings

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Entry composable. When onOpen is given, a tapped skill's full record is passed to it instead of
 * opening the built-in dialog. A null projectId means the unscoped list, drawn without enable
 * switches.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
public fun MySkillsSection(
    actions: SkillRpcClient,
    projectId: String?,
    modifier: Modifier = Modifier,
    onOpen: ((MySkillDto) -> Unit)? = null,
) {
    val resolver = PluralResolver.current
    val scope = androidx.compose.runtime.rememberCoroutineScope()

    // Keyed on projectId, so switching projects discards the old list, count, loading flag and
    // error, and the loading text shows until the new first page arrives. Null here means "not
    // loaded yet", which is distinct from an empty list.
    val skillsState = remember(projectId) { mutableStateOf<List<MySkillDto>?>(null) }
    // Total number of skills the server reports, not the number loaded. It is compared against the
    // list size to decide whether a load-more button is needed.
    val countState = remember(projectId) { mutableStateOf(0) }
    val loadingState = remember(projectId) { mutableStateOf(false) }
    val errorState = remember(projectId) { mutableStateOf<String?>(null) }
    // Unlike the list states above, the selection, expanded flag and pending id are not keyed on
    // projectId, so they survive a project change.
    val selectedSkill = remember { mutableStateOf<MySkillDto?>(null) }
    val expandedState = remember { mutableStateOf(false) }
    // Id of the skill whose full record is being fetched. While it is non-null, every row's click
    // is disabled and further taps are ignored.
    val pendingSkillId = remember { mutableStateOf<String?>(null) }
    // Persistent key-value store, used here only to remember whether the tap-to-edit tip has been
    // shown.
    val settings = remember { Settings() }
    // Persistent, so the tip stays up until the user dismisses it rather than timing out.
    val tooltipState = androidx.compose.material3.rememberTooltipState(
        isPersistent = true,
    )

    // Restarts whenever projectId changes and cancels a load still running for the previous
    // project; loadSkills rethrows that cancellation rather than reporting it.
    androidx.compose.runtime.LaunchedEffect(projectId) {
        // Offset 0 replaces the whole list rather than appending to it.
        loadSkills(actions, projectId, skillsState, countState, errorState, 0)
        // Show the tap-to-edit tip once, after the first non-empty load.
        if (!skillsState.value.isNullOrEmpty() && !settings.getBoolean("skills.tap_tip_seen", false)) {
            // The flag is written before show() is called, so the tip counts as seen even if this
            // effect is cancelled while the tip is up.
            settings.putBoolean("skills.tap_tip_seen", true)
            tooltipState.show()
        }
    }

    OutlinedCard(
        modifier = modifier
            .fillMaxWidth()
            .testTag("engine.skills.section"),
    ) {
        SkillsContent(
            resolver = resolver,
            projectId = projectId,
            scope = scope,
            skillsState = skillsState,
            api = actions,
            countState = countState,
            pendingSkillId = pendingSkillId,
            errorState = errorState,
            tooltipState = tooltipState,
            onOpen = onOpen,
            selectedSkill = selectedSkill,
            loadingState = loadingState,
        )
    }

    // The dialog is composed only while a skill is selected. Dismissing it clears the selection,
    // which removes the dialog on the next recomposition.
    val selected = getSelectedSkill(selectedSkill)
    if (selected != null) {
        Dialog(
            onDismissRequest = { dismissSkillDialog(selectedSkill) },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            SkillDialog(
                dto = selected,
                scope = scope,
                api = actions,
                projectId = projectId,
                skillsState = skillsState,
                countState = countState,
                errorState = errorState,
                expandedState = expandedState,
                selectedSkill = selectedSkill,
            )
        }
    }
}

/**
 * Thin accessors over the MutableState holders. Reading .value through them during composition
 * still subscribes that composable to changes.
 */
internal fun getSkills(state: MutableState<List<MySkillDto>?>): List<MySkillDto>? = state.value
internal fun setSkills(state: MutableState<List<MySkillDto>?>, value: List<MySkillDto>?) { state.value = value }

private fun getCount(state: MutableState<Int>): Int = state.value
private fun setCount(state: MutableState<Int>, value: Int) { state.value = value }

private fun isLoading(state: MutableState<Boolean>): Boolean = state.value
internal fun setLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getError(state: MutableState<String?>): String? = state.value
internal fun setError(state: MutableState<String?>, value: String?) { state.value = value }

private fun getSelectedSkill(state: MutableState<MySkillDto?>): MySkillDto? = state.value
internal fun setSelectedSkill(state: MutableState<MySkillDto?>, value: MySkillDto?) { state.value = value }

private fun isExpanded(state: MutableState<Boolean>): Boolean = state.value
internal fun setExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getPendingSkillId(state: MutableState<String?>): String? = state.value
internal fun setPendingSkillId(state: MutableState<String?>, value: String?) { state.value = value }

private fun dismissSkillDialog(state: MutableState<MySkillDto?>) {
    setSelectedSkill(state, null)
}

private fun clearSelectedSkill(state: MutableState<MySkillDto?>) {
    setSelectedSkill(state, null)
}

/**
 * Fetches one page starting at offset and merges it into skillsState: offset 0 replaces the list,
 * and any other offset appends to what is loaded. For example, with 10 skills loaded and offset
 * 10, a response of 10 more gives 20 entries, and count is overwritten with the server's total.
 * Success clears any earlier error. Failure keeps the list as it was and stores the exception
 * message, or the class name when the message is null.
 */
internal suspend fun loadSkills(
    api: SkillRpcClient,
    projectId: String?,
    skillsState: MutableState<List<MySkillDto>?>,
    countState: MutableState<Int>,
    errorState: MutableState<String?>,
    offset: Int,
) {
    try {
        val response = api.listMySkills(projectId, offset)
        setSkills(
            skillsState,
            if (offset == 0) response.skills else (getSkills(skillsState) ?: emptyList()) + response.skills,
        )
        setCount(countState, response.count)
        setError(errorState, null)
    } catch (e: Exception) {
        // Cancellation must propagate so that a cancelled coroutine stops instead of showing up as
        // an error.
        if (e is CancellationException) throw e
        setError(errorState, e.message ?: e::class.simpleName)
    }
}

/**
 * Optimistic toggle: the row is updated in place before the server call, marked attached and given
 * the new enabled value.
 */
private fun updateSkillEnabled(
    scope: CoroutineScope,
    skillsState: MutableState<List<MySkillDto>?>,
    api: SkillRpcClient,
    projectId: String?,
    errorState: MutableState<String?>,
    dto: MySkillDto,
    enabled: Boolean,
) {
    // Does nothing until a list has loaded.
    val current = skillsState.value ?: return
    skillsState.value = current.map { if (it.skillId == dto.skillId) it.copy(attached = true, enabled = enabled) else it }
    scope.launch {
        try {
            // projectId is asserted non-null here; the only caller is a Switch that is drawn only
            // when projectId != null.
            api.setSkillAttached(projectId!!, dto.skillId, enabled)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // On failure the row is set back to dto, the snapshot captured before the toggle. It
            // is matched by skillId in whatever the list holds now, so other changes made in the
            // meantime are kept.
            skillsState.value?.let { refreshed ->
                skillsState.value = refreshed.map { if (it.skillId == dto.skillId) dto else it }
            }
            // A non-null error makes SkillsContent show only the message, which hides the list
            // until a later successful load clears it.
            setError(errorState, e.message ?: e::class.simpleName)
        }
    }
}

private fun selectSkill(
    scope: CoroutineScope,
    pendingSkillId: MutableState<String?>,
    api: SkillRpcClient,
    projectId: String?,
    onOpen: ((MySkillDto) -> Unit)?,
    selectedSkill: MutableState<MySkillDto?>,
    errorState: MutableState<String?>,
    dto: MySkillDto,
) {
    // Ignores a second tap while any fetch is in flight.
    if (pendingSkillId.value != null) return
    pendingSkillId.value = dto.skillId
    scope.launch {
        try {
            // The row holds list data, so the full record is fetched by id before it is handed on.
            val full = api.findMySkill(projectId, dto.skillId)
            if (onOpen != null) {
                onOpen(full)
            } else {
                selectedSkill.value = full
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            setError(errorState, e.message ?: e::class.simpleName)
        } finally {
            // In finally so the lock is released on success, failure and cancellation alike.
            pendingSkillId.value = null
        }
    }
}

/**
 * Passes the editor's fields and all shared state to ApplySkillUpdateLambda, which runs as the
 * coroutine body on scope.
 */
private fun saveSkillEdit(
    scope: CoroutineScope,
    api: SkillRpcClient,
    dto: MySkillDto,
    expandedState: MutableState<Boolean>,
    selectedSkill: MutableState<MySkillDto?>,
    projectId: String?,
    skillsState: MutableState<List<MySkillDto>?>,
    countState: MutableState<Int>,
    errorState: MutableState<String?>,
    name: String,
    description: String?,
    body: String,
) {
    scope.launch(
        block = ApplySkillUpdateLambda(
            api, dto, name, description, body, expandedState, selectedSkill, projectId, skillsState, countState, errorState,
        ),
    )
}

/**
 * Same pattern as saveSkillEdit, but launches ApplySkillDeleteLambda for this skill.
 */
private fun mineSkill(
    scope: CoroutineScope,
    api: SkillRpcClient,
    dto: MySkillDto,
    selectedSkill: MutableState<MySkillDto?>,
    projectId: String?,
    skillsState: MutableState<List<MySkillDto>?>,
    countState: MutableState<Int>,
    errorState: MutableState<String?>,
) {
    scope.launch(
        block = ApplySkillDeleteLambda(api, dto, selectedSkill, projectId, skillsState, countState, errorState),
    )
}

/**
 * Launches SetLoadingLambda with the current list size as the next page's offset. The load-more
 * button stays disabled while loadingState is true.
 */
private fun launchLoadMore(
    scope: CoroutineScope,
    offset: Int,
    skillsState: MutableState<List<MySkillDto>?>,
    api: SkillRpcClient,
    projectId: String?,
    countState: MutableState<Int>,
    errorState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
) {
    scope.launch(
        block = SetLoadingLambda(offset, loadingState, api, projectId, skillsState, countState, errorState),
    )
}

/**
 * onSkillSelected and onSkillEnabledChanged only forward to selectSkill and updateSkillEnabled,
 * with the arguments reordered.
 */
private fun onSkillSelected(
    dto: MySkillDto,
    scope: CoroutineScope,
    pendingSkillId: MutableState<String?>,
    api: SkillRpcClient,
    projectId: String?,
    onOpen: ((MySkillDto) -> Unit)?,
    selectedSkill: MutableState<MySkillDto?>,
    errorState: MutableState<String?>,
) {
    selectSkill(scope, pendingSkillId, api, projectId, onOpen, selectedSkill, errorState, dto)
}

private fun onSkillEnabledChanged(
    dto: MySkillDto,
    scope: CoroutineScope,
    skillsState: MutableState<List<MySkillDto>?>,
    api: SkillRpcClient,
    projectId: String?,
    errorState: MutableState<String?>,
    enabled: Boolean,
) {
    updateSkillEnabled(scope, skillsState, api, projectId, errorState, dto, enabled)
}

@Composable
private fun TapToEditTip(resolver: StringResolver) {
    Text(resolver.resolve(UiText.SKILLS_TAP_TO_EDIT_TIP))
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun TapToEditTooltip(
    resolver: StringResolver,
    scope: TooltipScope,
) {
    // RichTooltip is an extension on TooltipScope, so the scope from TooltipBox is passed in and
    // used as the receiver.
    scope.RichTooltip {
        TapToEditTip(resolver)
    }
}

@Composable
private fun ContentSlot(content: @Composable () -> Unit) {
    content()
}

@Composable
private fun LoadMoreLabel(
    resolver: StringResolver,
    offset: Int,
    countState: MutableState<Int>,
    scope: RowScope,
) {
    // Shows how many skills remain unloaded: with a count of 25 and 10 loaded, the label ends in
    // "(15)". The RowScope parameter is not used.
    Text("${resolver.resolve(UiText.MY_SKILLS_LOAD_MORE)} (${getCount(countState) - offset})")
}

@Composable
private fun SkillRow(
    scope: CoroutineScope,
    api: SkillRpcClient,
    projectId: String?,
    onOpen: ((MySkillDto) -> Unit)?,
    skillsState: MutableState<List<MySkillDto>?>,
    dto: MySkillDto,
    pendingSkillId: MutableState<String?>,
    errorState: MutableState<String?>,
    resolver: StringResolver,
    selectedSkill: MutableState<MySkillDto?>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = getPendingSkillId(pendingSkillId) == null) {
                onSkillSelected(dto, scope, pendingSkillId, api, projectId, onOpen, selectedSkill, errorState)
            }
            .padding(vertical = 6.dp)
            .testTag("engine.skills.row"),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = dto.name,
                style = MaterialTheme.typography.bodyLarge,
            )
            val description = dto.description
            if (!description.isNullOrBlank()) {
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Only the row whose fetch is pending shows the loading label.
        if (getPendingSkillId(pendingSkillId) == dto.skillId) {
            Text(
                text = resolver.resolve(UiText.LOADING),
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Enable switches exist only in project scope, which also meets the non-null projectId
        // that updateSkillEnabled requires.
        if (projectId != null) {
            Switch(
                checked = dto.enabled == true,
                onCheckedChange = {
                    onSkillEnabledChanged(dto, scope, skillsState, api, projectId, errorState, it)
                },
                modifier = Modifier.testTag("engine.skills.switch"),
                colors = AccentControls.switchColors(),
            )
        }
    }
}

@Composable
private fun SkillDialog(
    dto: MySkillDto,
    scope: CoroutineScope,
    api: SkillRpcClient,
    projectId: String?,
    skillsState: MutableState<List<MySkillDto>?>,
    countState: MutableState<Int>,
    errorState: MutableState<String?>,
    expandedState: MutableState<Boolean>,
    selectedSkill: MutableState<MySkillDto?>,
) {
    // Arguments are passed by position: the skill, the expanded flag, a save callback receiving
    // name, description and body, a delete callback, and a close callback that clears the
    // selection.
    SkillEditorScreen(
        dto,
        isExpanded(expandedState),
        { name, description, body ->
            saveSkillEdit(
                scope, api, dto, expandedState, selectedSkill, projectId, skillsState, countState, errorState,
                name, description, body,
            )
        },
        {
            mineSkill(scope, api, dto, selectedSkill, projectId, skillsState, countState, errorState)
        },
        { clearSelectedSkill(selectedSkill) },
    )
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun SkillsContent(
    resolver: StringResolver,
    projectId: String?,
    scope: CoroutineScope,
    skillsState: MutableState<List<MySkillDto>?>,
    api: SkillRpcClient,
    countState: MutableState<Int>,
    pendingSkillId: MutableState<String?>,
    errorState: MutableState<String?>,
    tooltipState: TooltipState,
    onOpen: ((MySkillDto) -> Unit)?,
    selectedSkill: MutableState<MySkillDto?>,
    loadingState: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = resolver.resolve(UiText.MY_SKILLS),
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = resolver.resolve(if (projectId == null) UiText.MY_SKILLS_HINT else UiText.MY_SKILLS_PROJECT_HINT),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Checked first, so an error replaces the loading text, the empty state and the list
        // entirely.
        val error = getError(errorState)
        if (error != null) {
            Text(
                text = error,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        } else {
            val skills = getSkills(skillsState)
            // Null means the first load has not completed, while an empty list means it completed
            // and returned nothing.
            if (skills == null) {
                Text(
                    text = resolver.resolve(UiText.LOADING),
                    style = MaterialTheme.typography.bodySmall,
                )
            } else if (skills.isEmpty()) {
                emptyState(
                    title = resolver.resolve(UiText.MY_SKILLS_EMPTY),
                    icon = Icons.Outlined.SearchOff,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // Each row is built as a lambda so the same content can be placed either inside
                // the TooltipBox or directly.
                skills.forEachIndexed { index, dto ->
                    val row: @Composable () -> Unit = {
                        SkillRow(
                            scope = scope,
                            api = api,
                            projectId = projectId,
                            onOpen = onOpen,
                            skillsState = skillsState,
                            dto = dto,
                            pendingSkillId = pendingSkillId,
                            errorState = errorState,
                            resolver = resolver,
                            selectedSkill = selectedSkill,
                        )
                    }
                    // Only the first row carries the tap-to-edit tooltip.
                    if (index == 0) {
                        TooltipBox(
                            positionProvider = TooltipDefaults.rememberTooltipPositionProvider(TooltipAnchorPosition.Above),
                            tooltip = {
                                TapToEditTooltip(resolver, this)
                            },
                            state = tooltipState,
                        ) {
                            ContentSlot(row)
                        }
                    } else {
                        row()
                    }
                }
                // The loaded size doubles as the offset of the next page.
                val offset = skills.size
                // Hidden once every skill the server counted is loaded, and also when count is 0.
                if (getCount(countState) > offset) {
                    TextButton(
                        modifier = Modifier.testTag("engine.skills.loadMore"),
                        enabled = !isLoading(loadingState),
                        onClick = { launchLoadMore(scope, offset, skillsState, api, projectId, countState, errorState, loadingState) },
                    ) {
                        LoadMoreLabel(resolver, offset, countState, this)
                    }
                }
            }
        }
    }
}
