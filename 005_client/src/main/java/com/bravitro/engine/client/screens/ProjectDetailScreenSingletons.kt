/*
 * Holds four composable lambdas as object properties, so each read gives the same instance. One
 * renders a snackbar from error data, and three show localized labels inside a RowScope. Each
 * lambda forwards to a private composable, and the label composables resolve their text through
 * the current LocalStringResolver.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Composable lambda singletons used by the project detail screen.
 */
internal object ProjectDetailScreenSingletons {
    /**
     * Passes the SnackbarData straight through, so the Snackbar takes its message and any action
     * label from that data.
     */
    val errorSnackbarLambda: @Composable (SnackbarData) -> Unit = @Composable { snackbarData ->
        composeErrorSnackbar(snackbarData)
    }

    val retryTextLambda: @Composable RowScope.() -> Unit = @Composable {
        composeRetryText()
    }

    val goBackTextLambda: @Composable RowScope.() -> Unit = @Composable {
        composeGoBackText()
    }

    val useDefaultFolderTextLambda: @Composable RowScope.() -> Unit = @Composable {
        composeUseDefaultFolderText()
    }
}

@Composable
private fun composeErrorSnackbar(snackbarData: androidx.compose.material3.SnackbarData) {
    // The fixed test tag lets UI tests find the error snackbar on this screen.
    Snackbar(
        snackbarData = snackbarData,
        modifier = Modifier.testTag("engine.project_detail.error"),
    )
}

@Composable
private fun RowScope.composeRetryText() {
    // Because the resolver comes from the composition local, the text follows whichever resolver
    // the nearest provider supplies.
    val strings = LocalStringResolver.current
    Text(strings.resolve(UiText.RETRY))
}

@Composable
private fun RowScope.composeGoBackText() {
    val strings = LocalStringResolver.current
    Text(strings.resolve(UiText.GO_BACK))
}

@Composable
private fun RowScope.composeUseDefaultFolderText() {
    val strings = LocalStringResolver.current
    Text(strings.resolve(UiText.USE_DEFAULT_FOLDER))
}
