/*
 * Shows a card listing the user's skills, either in general or for one project, and lets the user
 * page through them, switch each one on or off for the project, and open one in an editor dialog
 * to edit or delete it. Every network call goes through the AfkStatusHandler passed in. All calls
 * write their results into the same Compose state: the list, the server total, the error text and
 * the selected skill. The card's branches and the dialog re-render from that state. A fetch of
 * page 0 runs whenever projectId changes, and paging, toggling, saving and deleting then change
 * the loaded list in place.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.RichTooltip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.bravitro.engine.api.skill.MySkillDto
import com.bravitro.engine.client.LocalStringResolver as LocalAppLocalizer
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.nav.BackClosesOverlay
import com.bravitro.engine.client.theme.AccentControls
import androidx.compose.material.icons.outlined.SearchOff as EmptySkills
import com.bravitro.engine.client.theme.ReducedMotionFlag
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@Composable
public fun MySkillsSection(
    actions: AfkStatusHandler,
    projectId: String?,
    modifier: Modifier = Modifier,
    onOpen: ((MySkillDto) -> Unit)? = null,
) {
    val loc = LocalAppLocalizer.current
    val scope = rememberCoroutineScope()
    // Keying these four on projectId resets the list, total, paging flag and error when the
    // project changes, so a different project never shows the old list; the selection and loading
    // state below are not keyed and carry over.
    var skills by remember(projectId) { mutableStateOf<List<MySkillDto>?>(null) }
    var count by remember(projectId) { mutableStateOf(0) }
    var loadingMore by remember(projectId) { mutableStateOf(false) }
    var errorMessage by remember(projectId) { mutableStateOf<String?>(null) }
    var selectedSkill by remember { mutableStateOf<MySkillDto?>(null) }
    var editingSkill by remember { mutableStateOf(false) }
    var loadingSkillId by remember { mutableStateOf<String?>(null) }

    // Page 0 replaces the list and any other page appends to it. On success the error is cleared.
    // CancellationException is rethrown so that cancelling the coroutine, for example when the
    // LaunchedEffect restarts on a new projectId, is not shown as an error. The message falls back
    // to the exception's simple class name when it has none.
    suspend fun loadSkills(page: Int) {
        try {
            val res = actions.fetchSkillPage(projectId, page)
            skills = if (page == 0) res.skills else (skills.orEmpty() + res.skills)
            count = res.count
            errorMessage = null
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            errorMessage = e.message ?: e::class.simpleName
        }
    }

    val settings: Settings = remember { Settings() }
    val tapTooltipState = rememberTooltipState(isPersistent = true)

    // Updates the list right away and rolls the row back if the request fails.
    fun toggleSkillEnabled(dto: MySkillDto, enabled: Boolean) {
        // Does nothing before the first load. On failure only the toggled row is replaced, with
        // the snapshot taken before the change, so other edits made to the list meanwhile are
        // kept.
        val current = skills ?: return
        skills = current.map { if (it.skillId == dto.skillId) it.copy(attached = true, enabled = enabled) else it }
        scope.launch {
            try {
                // The switch that calls this is composed only when projectId is non-null.
                actions.setSkillAttached(projectId!!, dto.skillId, enabled)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                skills = skills?.map { if (it.skillId == dto.skillId) dto else it }
                errorMessage = e.message ?: e::class.simpleName
            }
        }
    }

    // The tip flag is written before show() is awaited, so the tip will not appear again even if
    // this effect is cancelled while it is showing.
    LaunchedEffect(projectId) {
        loadSkills(page = 0)
        // The tap-to-edit tip is shown only once, the first time any skills are listed.
        if (!skills.isNullOrEmpty() && !settings.getBoolean("skills.tap_tip_seen", false)) {
            settings.putBoolean("skills.tap_tip_seen", true)
            tapTooltipState.show()
        }
    }

    // Only one fetch runs at a time. While loadingSkillId is set, further taps return here, and
    // the rows' clickable is also disabled. The finally block clears the id on success, on error
    // and on cancellation. When onOpen is supplied it receives the fetched skill, and the built-in
    // dialog is not opened.
    fun selectSkill(dto: MySkillDto) {
        if (loadingSkillId != null) return
        loadingSkillId = dto.skillId
        scope.launch {
            try {
                val fetched = actions.getSkill(projectId, dto.skillId)
                if (onOpen != null) {
                    onOpen.invoke(fetched)
                } else {
                    selectedSkill = fetched
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                errorMessage = e.message ?: e::class.simpleName
            } finally {
                loadingSkillId = null
            }
        }
    }

    suspend fun saveSkillEdit(dto: MySkillDto, name: String, description: String?, body: String) {
        if (editingSkill) return
        editingSkill = true
        try {
            // A blank description is sent to the server as null, but the local copy keeps the
            // string as typed; rows hide blank descriptions anyway. Only name and description are
            // patched locally, because the list items are not re-fetched.
            actions.updateSkill(dto.skillId, name, description?.ifBlank { null }, body)
            skills = skills?.map {
                if (it.skillId == dto.skillId) it.copy(name = name, description = description) else it
            }
            selectedSkill = selectedSkill?.copy(name = name, description = description)
            errorMessage = null
            editingSkill = false
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            errorMessage = e.message ?: e::class.simpleName
        } finally {
            editingSkill = false
        }
    }

    suspend fun deleteSkill(dto: MySkillDto) {
        try {
            actions.deleteSkill(dto.skillId)
            // The total is lowered by one and clamped at zero, so a total of 5 becomes 4 and the
            // load-more count stays consistent with the shorter list. Clearing selectedSkill
            // closes the dialog.
            skills = skills?.filter { it.skillId != dto.skillId }
            count = maxOf(0, count - 1)
            errorMessage = null
            selectedSkill = null
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            errorMessage = e.message ?: e::class.simpleName
        }
    }

    // loadSkills catches ordinary failures itself, so loadingMore is reset after an error as well.
    // It is left true only if the coroutine is cancelled.
    fun loadMore(offset: Int) {
        scope.launch {
            loadingMore = true
            loadSkills(offset)
            loadingMore = false
        }
    }

    OutlinedCard(
        modifier = modifier
            .fillMaxWidth()
            .testTag("engine.skills.section"),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(loc.resolve(UiString.MY_SKILLS), style = MaterialTheme.typography.titleMedium)
            Text(
                loc.resolve(if (projectId == null) UiString.MY_SKILLS_HINT else UiString.MY_SKILLS_PROJECT_HINT),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // An error takes precedence over the list. A failed toggle, save or delete hides the
            // loaded rows until a later successful call clears errorMessage.
            if (errorMessage != null) {
                Text(
                    errorMessage!!,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            } else if (skills == null) {
                Text(loc.resolve(UiString.LOADING), style = MaterialTheme.typography.bodySmall)
            } else if (skills!!.isEmpty()) {
                EmptyState(
                    title = loc.resolve(UiString.MY_SKILLS_EMPTY),
                    icon = Icons.Outlined.EmptySkills,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                skills!!.forEachIndexed { index, dto ->
                    val row: @Composable () -> Unit =
                        @Composable {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(
                                    enabled = loadingSkillId == null,
                                ) { selectSkill(dto) }
                                .padding(vertical = 6.dp)
                                .testTag("engine.skills.row"),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(dto.name, style = MaterialTheme.typography.bodyLarge)
                                dto.description?.takeIf { it.isNotBlank() }?.let {
                                    Text(
                                        it,
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                            // The loading label appears only on the row whose detail fetch is in
                            // progress.
                            if (loadingSkillId == dto.skillId) {
                                Text(loc.resolve(UiString.LOADING), style = MaterialTheme.typography.labelSmall)
                            }
                            // The attach switch appears only for a project, and it is checked only
                            // when enabled is exactly true.
                            if (projectId != null) {
                                Switch(
                                    checked = dto.enabled == true,
                                    onCheckedChange = { enabled ->
                                        toggleSkillEnabled(dto, enabled)
                                    },
                                    modifier = Modifier.testTag("engine.skills.switch"),
                                    colors = AccentControls.switch(),
                                )
                            }
                        }
                    }
                    // Only the first row is wrapped in the tooltip anchor, and only when reduced
                    // motion is off. The persistent tooltip state shown from the LaunchedEffect
                    // appears above that row.
                    if (index == 0 && !ReducedMotionFlag.enabled) {
                        TooltipBox(
                            positionProvider = TooltipDefaults.rememberTooltipPositionProvider(
                                TooltipAnchorPosition.Above,
                            ),
                            tooltip = {
                                RichTooltip {
                                    Text(loc.resolve(UiString.SKILLS_TAP_TO_EDIT_TIP))
                                }
                            },
                            state = tapTooltipState,
                        ) { row() }
                    } else {
                        row()
                    }
                }
                // Example: with a server total of 25 and 10 rows loaded, the button reads "(15)"
                // and calls loadMore(10). That loaded count is passed as the page argument, and
                // because it is non-zero the result is appended.
                val loaded = skills!!.size
                if (count > loaded) {
                    // Disabling the button while loadingMore is true stops a second request from
                    // appending the same rows twice.
                    TextButton(
                        onClick = { loadMore(loaded) },
                        enabled = !loadingMore,
                        modifier = Modifier.testTag("engine.skills.loadMore"),
                    ) {
                        Text("${loc.resolve(UiString.MY_SKILLS_LOAD_MORE)} (${count - loaded})")
                    }
                }
            }
        }
    }

    // Copying to a local val gives a stable non-null value, which the callbacks below capture even
    // if selectedSkill changes later.
    val sheetSkill = selectedSkill
    if (sheetSkill != null) {
        // A back press closes the editor the same way a dismiss does, by clearing the selection.
        BackClosesOverlay { selectedSkill = null }
        // Turning off the platform default width lets the editor use the dialog's full width
        // instead of the narrow default.
        Dialog(
            onDismissRequest = { selectedSkill = null },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            SkillEditorScreen(
                skill = sheetSkill,
                saving = editingSkill,
                onSave = { name, description, body ->
                    scope.launch { saveSkillEdit(sheetSkill, name, description, body) }
                },
                onDelete = {
                    scope.launch { deleteSkill(sheetSkill) }
                },
                onBack = {
                    selectedSkill = null
                },
            )
        }
    }
}
