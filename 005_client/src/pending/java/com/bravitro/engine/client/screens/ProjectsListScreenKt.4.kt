package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Button
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.theme.AppButtonDefaults
import com.bravitro.engine.client.theme.Folder

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * Matches either a forward slash or a backslash.
 */
private val pathSeparatorPattern = Regex("""[/\\]""")

@Composable
private fun ProjectsListContent(
    loadState: State<LoadState<ImmutableList<PlanDto>>>,
    dialogOpen: MutableState<Boolean>,
    contract: PlanScreenContract,
    searchQuery: MutableState<String>,
    liveRunMap: State<Map<String, RunStatus>>,
    selectedPlan: MutableState<PlanDto?>,
    paddingValues: PaddingValues,
) {
    Box(
        modifier =
            Modifier
                .testTag("engine.projects_list")
                .paddingAboveFoot(paddingValues)
                .fillMaxSize(),
    ) {
        // Exactly one of loading, empty, error or content is drawn, chosen from the current load
        // state.
        when (val state = loadState.value) {
            is LoadState.Loading -> {
                LoadingIndicator(modifier = Modifier.align(Alignment.Center))
            }

            is LoadState.Empty -> {
                EmptyState(
                    primaryText = LocalStringResolver.current.text(UiString.EMPTY_PROJECTS),
                    icon = Icons.Outlined.Folder,
                    hint = LocalStringResolver.current.text(UiString.PROJECTS_EMPTY_HINT),
                    actionLabel = LocalStringResolver.current.text(UiString.CREATE_PROJECT),
                    onAction = remember { { dialogOpen.value = true } },
                    canonicalTag = "engine.projects_list.empty",
                    modifier = Modifier.align(Alignment.Center),
                )
            }

            is LoadState.Error -> {
                Column(
                    modifier = Modifier.align(Alignment.Center).padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    NoticeBanner(
                        message = state.message,
                        severity = ErrorSeverity.Failed,
                        canonicalTag = "engine.projects_list.error",
                    )
                    // The retry button appears only for errors marked retryable; other errors show
                    // the banner alone.
                    if (state.retryable) {
                        Spacer(modifier = Modifier.height(16.dp))
                        Button(
                            onClick = remember(contract) { RetryRefreshAction(contract) },
                            colors = AppButtonDefaults.buttonColors(),
                        ) {
                            Text(LocalStringResolver.current.text(UiString.RETRY))
                        }
                    }
                }
            }

            is LoadState.Content -> {
                val projects = state.data
                val query = searchQuery.value

                // Recomputed only when the project list or the query changes, so typing re-filters
                // but other recompositions reuse the last result.
                val visible =
                    remember(projects, query) {
                        // A blank query, including one of only spaces, shows every project
                        // unfiltered and skips the copy into a new list.
                        if (query.isBlank()) {
                            projects
                        } else {
                            projects
                                .filter {
                                    // Matches are case-insensitive on the title or on the repo
                                    // URL; a project with a null repoUrl can match only by title.
                                    it.title.contains(query, ignoreCase = true) ||
                                        (it.repoUrl?.contains(query, ignoreCase = true) == true)
                                }.toImmutableList()
                        }
                    }

                Column(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    OutlinedTextField(
                        value = searchQuery.value,
                        onValueChange = { searchQuery.value = it },
                        label = { Text(LocalStringResolver.current.text(UiString.FILTER_PROJECTS)) },
                        singleLine = true,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(
                                    LocalSpacing.current.horizontalPadding,
                                    LocalSpacing.current.verticalPadding,
                                ).testTag("engine.projects_list.filter"),
                    )

                    // The no-match message is drawn above the list, and the LazyColumn below still
                    // composes, just with no items.
                    if (visible.isEmpty()) {
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            EmptyState(
                                primaryText =
                                    LocalStringResolver.current.format(UiString.NO_PROJECTS_MATCH, searchQuery.value),
                                actionLabel = LocalStringResolver.current.text(UiString.CLEAR_FILTER),
                                onAction = remember { { searchQuery.value = "" } },
                            )
                        }
                    }

                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding =
                            PaddingValues(
                                bottom = 88.dp + paddingValues.calculateBottomPadding(),
                            ),
                    ) {
                        items(visible) { project ->
                            ProjectCard(
                                project = project,
                                contract = contract,
                                liveRunMap = liveRunMap,
                                selectedPlan = selectedPlan,
                            )
                        }
                    }
                }
            }
        }
    }
}
