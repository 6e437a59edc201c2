package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.nav.ForcedFlagLocal
import kotlinx.collections.immutable.ImmutableList

@Composable
private fun BackButton(contract: PlanScreenContract) {
    // Keyed on the contract so the back action is rebuilt only when the contract changes, giving
    // the button a stable callback across recompositions.
    val callBack = remember(contract) { ScreenBackAction(contract) }
    EngineTopBar.BackButton(onBack = callBack, testTag = "engine.projects_list.back")
}

@Composable
private fun RefreshButton(contract: PlanScreenContract, parent: RowScope) {
    val callRefresh = remember(contract) { RefreshAction(contract) }
    IconButton(
        onClick = callRefresh,
        modifier = Modifier.testTag("engine.projects_list.refresh"),
        content = ProjectsListComposables.refreshIconLambda,
    )
}

@Suppress("FunctionNaming")
@Composable
private fun ProjectsListTopBar(
    customTopBar: (@Composable () -> Unit)?,
    contract: PlanScreenContract,
) {
    val title = ProjectsListComposables.projectsTitleLambda
    // Without a custom navigation icon, a back button is shown unless the local flag is set.
    val navigationIcon: @Composable () -> Unit = customTopBar ?: when {
        // With the flag set, the navigation slot is left empty instead of showing back.
        ForcedFlagLocal.local.current -> ProjectsListComposables.emptyLambda
        else -> { { BackButton(contract = contract) } }
    }
    EngineTopBar.EngineTopBarScaffold(
        title = title,
        navigationIcon = navigationIcon,
        actions = { RefreshButton(contract = contract, parent = it) },
    )
}

@Composable
private fun NewProjectFab(showNewProjectDialog: MutableState<Boolean>) {
    ExtendedFloatingActionButton(
        onClick = remember { { setExpanded(showNewProjectDialog, true) } },
        text = ProjectsListComposables.newProjectTextLambda,
        icon = ProjectsListComposables.addIconLambda,
        modifier = Modifier.testTag("engine.projects_list.fab_new"),
    )
}

private fun LazyListScope.addProjectItems(
    items: ImmutableList<PlanDto>,
    contract: PlanScreenContract,
    needsArchive: State<Boolean>,
    showRecoverDialog: MutableState<PlanDto?>,
) {
    // Items are keyed by the plan id.
    items(
        count = items.size,
        key = IndexedItemMapper({ _: Int, dto: PlanDto -> dto.id }, items),
        contentType = ItemKClassMapper(items),
        itemContent = PlanListItemContent(items, contract, needsArchive, showRecoverDialog),
    )
}
