package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.UiTestTags

private fun openMenuState(menuState: MutableState<Boolean>) {
    setEnabled(menuState, true)
}



private fun closeMenuState(menuState: MutableState<Boolean>) {
    setEnabled(menuState, false)
}



// Closes the menu before running the chosen action.
private fun closeMenuAndRun(onClick: () -> Unit, menuState: MutableState<Boolean>) {
    setEnabled(menuState, false)
    onClick()
}


/**
 * Menu item for a project row whose test tag is built from testTagValue, so each row's item can be
 * found separately in UI tests.
 */
@Composable
private fun ColumnScope.projectSummaryMenuItem(
    testTagValue: Int,
    onClick: () -> Unit,
    menuState: MutableState<Boolean>,
) {
    val content = deleteTextLambda
    androidx.compose.material3.DropdownMenuItem(
        text = content,
        onClick = remember(onClick) {
            {
                // The lambda is remembered keyed on onClick, so the same instance is reused across
                // recompositions and rebuilt only when onClick changes.
                closeMenuAndRun(onClick, menuState)
            }
        },
        modifier = Modifier.testTag(UiTestTags.projectsListRowDeleteKey(testTagValue)),
    )
}
