/*
 * Holds one shared instance of each composable the project detail screen uses: a tagged error
 * snackbar and the text content of its retry, go-back and use-default-folder buttons. Each private
 * value is built once when the object initializes, and its public property returns that same
 * instance on every read.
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
import com.bravitro.engine.client.strings.UiString

/**
 * Composable lambdas used by the project detail screen: the error snackbar
 * and the labels of its buttons.
 */
object ProjectDetailLambdas {

    /**
     * Takes the SnackbarData passed in by a snackbar host and renders a standard Snackbar for it,
     * tagged so tests can find the error.
     */
    private val _errorSnackbar: @Composable (SnackbarData) -> Unit =
        @Composable { data ->
            Snackbar(
                modifier = Modifier.testTag("engine.project_detail.error"),
                snackbarData = data,
            )
        }
    /**
     * Pins the JVM getter name; the other properties pin theirs the same way.
     */
    @get:JvmName("getErrorSnackbar")
    val errorSnackbar: @Composable (SnackbarData) -> Unit get() = _errorSnackbar

    private val _retryText: @Composable RowScope.() -> Unit = @Composable {
        // The string is resolved each time the lambda composes, not at object creation, so it
        // follows whichever localizer is current then.
        Text(LocalStringResolver.current.resolve(UiString.RETRY))
    }
    @get:JvmName("getRetryText")
    val retryText: @Composable RowScope.() -> Unit get() = _retryText

    private val _goBackText: @Composable RowScope.() -> Unit = @Composable {
        Text(LocalStringResolver.current.resolve(UiString.GO_BACK))
    }
    @get:JvmName("getGoBackText")
    val goBackText: @Composable RowScope.() -> Unit get() = _goBackText

    private val _useDefaultFolderText: @Composable RowScope.() -> Unit = @Composable {
        Text(LocalStringResolver.current.resolve(UiString.USE_DEFAULT_FOLDER))
    }
    @get:JvmName("getUseDefaultFolderText")
    val useDefaultFolderText: @Composable RowScope.() -> Unit get() = _useDefaultFolderText
}
